package com.telrivia.saxvideoplayers.classes;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.telrivia.saxvideoplayers.model.HDMXPlayerVideoViewInfo;

import java.util.ArrayList;

/**
 * Reads the device's videos from the media store's video table.
 */
public class HDMXPlayerGetVideos {

    /**
     * Appends one entry per video: path, folder name, title and length in ms ("0" when unknown).
     */
    public void getAllVideosData(Context context, ArrayList<HDMXPlayerVideoViewInfo> list) {
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // With no cursor the list is left unchanged.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Columns are read by position in the projection order (path, folder, title,
            // duration). Entries are appended, so passing a filled list duplicates them.
            list.add(new HDMXPlayerVideoViewInfo(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), String.valueOf(cursor.getLong(3))));
        }
        cursor.close();
    }
}
