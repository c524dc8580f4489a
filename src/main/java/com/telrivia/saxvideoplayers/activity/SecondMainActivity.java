package com.telrivia.saxvideoplayers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.telrivia.saxvideoplayers.R;
import com.telrivia.saxvideoplayers.playerfile.HDMXPlayerMainActivity;

/**
 * The home screen: its button opens the video folders and closes it; the main screen's back
 * comes here.
 */
public class SecondMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdmxplayeractivity_second);
        findViewById(R.id.btn_second_folders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SecondMainActivity.this, HDMXPlayerMainActivity.class));
                // Finishing leaves the main screen as the only one of the two in the task.
                finish();
            }
        });
    }
}
