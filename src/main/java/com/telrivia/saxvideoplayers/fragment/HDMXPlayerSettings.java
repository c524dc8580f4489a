/*
 * Inflates the settings layout, and a tap on its notification entry shows the host activity's
 * mPermissionDialog.
 */
package com.telrivia.saxvideoplayers.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telrivia.saxvideoplayers.R;
import com.telrivia.saxvideoplayers.playerfile.HDMXPlayerMainActivity;

/**
 * The settings page, laid over the main screen's list. Its one entry, notification access, shows
 * the main screen's permission dialog.
 */
public class HDMXPlayerSettings extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view.
        View view = inflater.inflate(R.layout.hdmxplayerfragment_settings, container, false);
        // The handler casts requireActivity() to HDMXPlayerMainActivity, so the fragment must be
        // hosted there, and mPermissionDialog must be set by the time of the tap.
        view.findViewById(R.id.tv_settings_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HDMXPlayerMainActivity) requireActivity()).mPermissionDialog.show();
            }
        });
        return view;
    }
}
