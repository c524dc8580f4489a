package com.telrivia.saxvideoplayers.db;

import java.io.Serializable;

/**
 * One video row: the stored playback record (id, name, duration, percentage) merged with the file
 * it belongs to (video_path, video_duration in ms as text) and the row type the list adapter shows.
 */
public class HDMXPlayerDbModel implements Serializable {
    /**
     * 0 until loaded from the database; stored ids start at 1, so 0 means no stored row.
     */
    private int id;
    private String name;
    /**
     * The stored record's duration; video_duration is the file's length in ms as text.
     */
    private long duration;
    private int percentage;
    /**
     * HDMXPlayerDbHelper never stores the path; only the session manager's private list keeps it.
     */
    private String video_path;
    private String video_duration;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public String getVideo_path() {
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public String getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(String video_duration) {
        this.video_duration = video_duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
