/*
 * Keeps one overlay window for the life of the service. The first start command inflates it and
 * adds it through WindowManager, and every later command reuses it. Each command reads the path
 * and position extras, loads the path, and seeks and plays once the media is prepared. The close
 * button calls stopSelf, and onDestroy then removes the window.
 */
package com.telrivia.saxvideoplayers.classes;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.telrivia.saxvideoplayers.R;

/**
 * The floating player: a small window over other apps that goes on playing the video the player
 * handed on ("video_path", "video_position") until its close button stops the service.
 */
public class HDMXPlayerFloatingService extends Service {
    private WindowManager mWindowManager;
    private View mFloatingView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later starts reuse the existing window, so a second overlay is never added.
        if (mFloatingView == null) {
            mFloatingView = LayoutInflater.from(this).inflate(R.layout.hdmxplayerfloating_window, null);
            // TYPE_APPLICATION_OVERLAY is required from Android O on; older versions use
            // TYPE_PHONE.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            // FLAG_NOT_FOCUSABLE leaves key input with whatever app is underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // Places the window in the top, end-side corner.
            params.gravity = Gravity.TOP | Gravity.END;
            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            mWindowManager.addView(mFloatingView, params);
            mFloatingView.findViewById(R.id.img_floating_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopSelf();
                }
            });
        }
        final VideoView videoView = mFloatingView.findViewById(R.id.vv_floating);
        // Position in milliseconds; a missing extra gives 0, which plays from the start.
        final int position = intent.getIntExtra("video_position", 0);
        // Each start command replaces this listener, so the newest path and position are the ones
        // used.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.seekTo(position);
                videoView.start();
            }
        });
        videoView.setVideoPath(intent.getStringExtra("video_path"));
        // START_NOT_STICKY means the system does not recreate the service after killing it, so no
        // restart delivers a null intent here.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The window exists only if a start command ran, so this guard avoids removing a view that
        // was never added.
        if (mFloatingView != null) {
            mWindowManager.removeView(mFloatingView);
        }
        super.onDestroy();
    }
}
