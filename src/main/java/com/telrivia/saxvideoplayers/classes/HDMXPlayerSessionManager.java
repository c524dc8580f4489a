package com.telrivia.saxvideoplayers.classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrivia.saxvideoplayers.db.HDMXPlayerDbModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's saved session: the last played video for the resume banner, the SD card tree URI,
 * the private (hidden) videos and the list or grid choice of the video list.
 */
public class HDMXPlayerSessionManager {
    private static final String PREF_NAME = "hdmxplayer_session";
    private static final String KEY_RESUME_PATH = "resume_path";
    private static final String KEY_RESUME_CURRENT = "resume_current";
    private static final String KEY_RESUME_TOTAL = "resume_total";
    private static final String KEY_TREE_URI = "tree_uri";
    private static final String KEY_PRIVATE_LIST = "private_list";
    private static final String KEY_GRID_VIEW = "grid_view";

    private final SharedPreferences mPreferences;

    public HDMXPlayerSessionManager(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves the video the banner resumes, with its current and total time as shown ("cur/total").
     */
    public void setVideoForResume(String path, String current, String total) {
        // apply writes in the background; reads through these preferences see the new values at
        // once.
        mPreferences.edit().putString(KEY_RESUME_PATH, path).putString(KEY_RESUME_CURRENT, current)
                .putString(KEY_RESUME_TOTAL, total).apply();
    }

    /**
     * The path of the last played video, or "" when nothing was played yet.
     */
    public String getVideoNameForResume() {
        return mPreferences.getString(KEY_RESUME_PATH, "");
    }

    public String getVideoDurationCurrentForResume() {
        return mPreferences.getString(KEY_RESUME_CURRENT, "");
    }

    public String getVideoDurationTotalForResume() {
        return mPreferences.getString(KEY_RESUME_TOTAL, "");
    }

    /**
     * The tree URI is stored as text; the getter returns "" until one is saved.
     */
    public void sevTreeUri(String treeUri) {
        mPreferences.edit().putString(KEY_TREE_URI, treeUri).apply();
    }

    public String getTriUri() {
        return mPreferences.getString(KEY_TREE_URI, "");
    }

    /**
     * The hidden videos, each with its name, dot-prefixed path and duration. Returns a new list,
     * empty when none was saved.
     */
    public ArrayList<HDMXPlayerDbModel> getPrivateDataList() {
        ArrayList<HDMXPlayerDbModel> list = new ArrayList<>();
        try {
            // With nothing saved, "[]" gives an empty list.
            JSONArray array = new JSONArray(mPreferences.getString(KEY_PRIVATE_LIST, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                HDMXPlayerDbModel model = new HDMXPlayerDbModel();
                model.setName(object.getString("name"));
                model.setVideo_path(object.getString("path"));
                model.setDuration(object.getLong("duration"));
                list.add(model);
            }
        } catch (JSONException e) {
            // A malformed entry ends the loop; the entries read before it are still returned.
            e.printStackTrace();
        }
        return list;
    }

    public void setPrivateDataList(ArrayList<HDMXPlayerDbModel> list) {
        JSONArray array = new JSONArray();
        try {
            for (HDMXPlayerDbModel model : list) {
                array.put(new JSONObject().put("name", model.getName()).put("path", model.getVideo_path())
                        .put("duration", model.getDuration()));
            }
        } catch (JSONException e) {
            // On an error, the entries built so far are still saved below.
            e.printStackTrace();
        }
        // Each call replaces the whole stored list, so adding one video means reading, adding and
        // saving the full list.
        mPreferences.edit().putString(KEY_PRIVATE_LIST, array.toString()).apply();
    }

    /**
     * 1 shows the video list as a grid, 0 (the default) as a list.
     */
    public void setIsGridView(int isGridView) {
        mPreferences.edit().putInt(KEY_GRID_VIEW, isGridView).apply();
    }

    public int getIsGridView() {
        // 0, a list, is the default until a choice is saved.
        return mPreferences.getInt(KEY_GRID_VIEW, 0);
    }
}
