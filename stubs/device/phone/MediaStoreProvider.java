/*
 * Part of the device stand-in (stubs/device): the phone's media store, reduced to its video
 * table. It lists the video files in shared storage and on an SD card (CardDocumentsProvider),
 * skipping hidden names (a leading "."), with their folder (bucket) name, title and length read
 * from the MP4 header, newest first when the query asks for DATE_ADDED DESC.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] VIDEO_TYPES = {".mp4", ".m4v", ".3gp", ".mov"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI, selection and its arguments are ignored, so every video found is returned;
        // Android's media store filters rows by the selection.
        List<File> videos = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), videos);
        for (File dir : getContext().getExternalFilesDirs(null)) {
            if (Environment.isExternalStorageRemovable(dir)) {
                // the card's root, above Android/data/<package>/files
                collect(new File(dir.getPath().split("/Android/")[0]), videos);
            }
        }
        // Only this exact order is applied, and by modification time; Android's media store
        // accepts any ORDER BY.
        if ((MediaStore.Video.Media.DATE_ADDED + " DESC").equals(sortOrder)) {
            videos.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File video : videos) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = column(projection[i], video);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object column(String name, File video) {
        String fileName = video.getName();
        switch (name) {
            case MediaStore.Video.Media.DATA:
                return video.getAbsolutePath();
            case MediaStore.Video.Media.BUCKET_DISPLAY_NAME:
                return video.getParentFile().getName();
            case MediaStore.Video.Media.TITLE:
                return fileName.substring(0, fileName.lastIndexOf('.'));
            case MediaStore.Video.Media.DURATION:
                return Mp4.durationMs(video);
            // Other columns, _ID included, are null here; Android's media store fills them.
            default:
                return null;
        }
    }

    private static void collect(File dir, List<File> videos) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, videos);
            } else if (isVideo(file.getName())) {
                videos.add(file);
            }
        }
    }

    private static boolean isVideo(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String type : VIDEO_TYPES) {
            if (lower.endsWith(type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/video";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
