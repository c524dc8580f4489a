package com.telrivia.saxvideoplayers.model;

/**
 * One video of the device's media store: its file path, folder (bucket) name, title and length in
 * milliseconds as text.
 */
public class HDMXPlayerVideoViewInfo {
    private final String filePath;
    private final String bucketName;
    private final String title;
    /**
     * The length is kept as text and never parsed here, so an empty or non-numeric value passes
     * through unchanged.
     */
    private final String duration;

    /**
     * All fields are final, so an instance never changes after it is built.
     */
    public HDMXPlayerVideoViewInfo(String filePath, String bucketName, String title, String duration) {
        this.filePath = filePath;
        this.bucketName = bucketName;
        this.title = title;
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }
}
