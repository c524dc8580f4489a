package com.telrivia.saxvideoplayers.playerfile;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.telrivia.saxvideoplayers.R;
import com.telrivia.saxvideoplayers.classes.HDMXPlayerFloatingService;
import com.telrivia.saxvideoplayers.classes.HDMXPlayerSessionManager;
import com.telrivia.saxvideoplayers.db.HDMXPlayerDbHelper;
import com.telrivia.saxvideoplayers.db.HDMXPlayerDbModel;

import java.util.ArrayList;

/**
 * Full-screen player. Opened from a video list (FROM videoList with video_list and
 * video_position), from a search result (FROM main_search with video_url_search) or, with no
 * extras, for the session's last played video. It resumes from the stored position and, on
 * leaving, stores the position and percentage watched for the path and the session's resume values.
 */
public class HDMXPlayerPlayer extends AppCompatActivity {
    private VideoView mVideoView;
    private HDMXPlayerDbHelper mDbHelper;
    private HDMXPlayerSessionManager mSessionManager;
    /**
     * The stored row of this video: name is the path, duration the position in ms; id 0 until it
     * is first inserted.
     */
    private HDMXPlayerDbModel mStoredRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdmxplayeractivity_player);
        mDbHelper = new HDMXPlayerDbHelper(this);
        mSessionManager = new HDMXPlayerSessionManager(this);
        mStoredRow = getStoredRow(getVideo(getIntent()));
        mVideoView = findViewById(R.id.vv_player);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The row's duration field holds the resume position in ms, not the video's
                // length.
                mVideoView.seekTo((int) mStoredRow.getDuration());
                mVideoView.start();
            }
        });
        // Preparing starts here, and onPrepared reads mStoredRow. That is why the row is looked up
        // before this call.
        mVideoView.setVideoPath(mStoredRow.getName());
        findViewById(R.id.img_player_floating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFloatingPlayer();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private HDMXPlayerDbModel getVideo(Intent intent) {
        String from = intent.getStringExtra("FROM");
        // video_position must index video_list; a missing position defaults to 0, and one past the
        // end throws IndexOutOfBoundsException.
        if ("videoList".equals(from)) {
            ArrayList<HDMXPlayerDbModel> list = (ArrayList<HDMXPlayerDbModel>) intent.getSerializableExtra("video_list");
            return list.get(intent.getIntExtra("video_position", 0));
        }
        HDMXPlayerDbModel video = new HDMXPlayerDbModel();
        // Any other FROM, or none, plays the path the session stored for resuming.
        video.setVideo_path("main_search".equals(from) ? intent.getStringExtra("video_url_search")
                : mSessionManager.getVideoNameForResume());
        return video;
    }

    /**
     * A row with an id is read back by id while it is stored; otherwise the row stored for the
     * path, or a new one.
     */
    private HDMXPlayerDbModel getStoredRow(HDMXPlayerDbModel video) {
        // Id 0 means the model was never stored, so there is nothing to read back by id.
        if (video.getId() != 0) {
            HDMXPlayerDbModel stored = mDbHelper.getSingleFileFromDb(video.getId());
            // A removed row reads back with id 0, as the DbHelper test asserts, so the lookup
            // falls through to the path search.
            if (stored.getId() != 0) {
                return stored;
            }
        }
        // This scans every stored row; the first one with an equal path wins. The path must be
        // non-null for equals() to be called on it.
        for (HDMXPlayerDbModel row : mDbHelper.getAllDurationFiles()) {
            if (video.getVideo_path().equals(row.getName())) {
                return row;
            }
        }
        HDMXPlayerDbModel row = new HDMXPlayerDbModel();
        row.setName(video.getVideo_path());
        return row;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // VideoView reports -1 as the duration before it is prepared; saveProgress drops that
        // case.
        saveProgress(mVideoView.getCurrentPosition(), mVideoView.getDuration());
    }

    /**
     * Inserts the row the first time and updates it after; a video that never got its length is
     * not stored.
     */
    private void saveProgress(int position, int total) {
        // A length of 0 or -1 means it is unknown, and this guard also keeps the division below
        // from dividing by zero.
        if (total <= 0) {
            return;
        }
        mStoredRow.setDuration(position);
        // The multiply is done in long so position * 100 cannot overflow an int. Example: 90000 ms
        // of 120000 ms gives 75.
        mStoredRow.setPercentage((int) (position * 100L / total));
        if (mStoredRow.getId() == 0) {
            // The new id is kept so that later pauses update this row instead of inserting it
            // again.
            mStoredRow.setId((int) mDbHelper.insertData(mStoredRow.getName(), position, mStoredRow.getPercentage()));
        } else {
            mDbHelper.updateData(mStoredRow);
        }
        // formatElapsedTime takes seconds: 75500 ms becomes 75 s, shown as "01:15".
        mSessionManager.setVideoForResume(mStoredRow.getName(), DateUtils.formatElapsedTime(position / 1000),
                DateUtils.formatElapsedTime(total / 1000));
    }

    /**
     * Hands the video and its position to the floating window, once drawing over other apps is
     * allowed; until then the setting's page opens.
     */
    private void openFloatingPlayer() {
        // Below API 23 the overlay permission is granted at install, so the check only runs on M
        // and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            return;
        }
        Intent intent = new Intent(this, HDMXPlayerFloatingService.class);
        intent.putExtra("video_path", mStoredRow.getName());
        intent.putExtra("video_position", mVideoView.getCurrentPosition());
        startService(intent);
        // Finishing pauses this activity, so onPause also stores the position that was handed
        // over.
        finish();
    }
}
