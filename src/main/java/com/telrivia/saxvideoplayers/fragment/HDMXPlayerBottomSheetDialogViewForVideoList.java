/*
 * Shows the shared bottom-sheet layout with the delete entry hidden. Its title is the file name
 * taken from the "name" path argument. A tap maps the clicked entry to an action string, dismisses
 * the sheet, and then reports the action with "click_position". The report goes to the host
 * activity, which onAttach casts to BottomSheetListener.
 */
package com.telrivia.saxvideoplayers.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telrivia.saxvideoplayers.R;

import java.io.File;

/**
 * Actions on one video of the video list (arguments "FROM", "name" and "click_position"): Hide,
 * Properties, Rename and Share, each reported to the activity as "hide", "properties",
 * "rename_video_list" or "share_video".
 */
public class HDMXPlayerBottomSheetDialogViewForVideoList extends BottomSheetDialogFragment implements View.OnClickListener {
    private BottomSheetListener mListener;

    public interface BottomSheetListener {
        void onClicked(String buttonName, int position);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement this sheet's own BottomSheetListener, which is a different
        // interface from the folder sheet's; otherwise this cast throws ClassCastException.
        mListener = (BottomSheetListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title keeps only the path's last segment, so "/storage/Movies/a.mp4" shows "a.mp4".
        View view = inflater.inflate(R.layout.hdmxplayerbottom_sheet, container, false);
        ((TextView) view.findViewById(R.id.tv_sheet_title)).setText(new File(requireArguments().getString("name")).getName());
        // The video list offers no delete here, so that entry is hidden.
        view.findViewById(R.id.tv_sheet_delete).setVisibility(View.GONE);
        view.findViewById(R.id.tv_sheet_hide).setOnClickListener(this);
        view.findViewById(R.id.tv_sheet_properties).setOnClickListener(this);
        view.findViewById(R.id.tv_sheet_rename).setOnClickListener(this);
        view.findViewById(R.id.tv_sheet_share).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String buttonName;
        if (v.getId() == R.id.tv_sheet_hide) {
            buttonName = "hide";
        } else if (v.getId() == R.id.tv_sheet_properties) {
            buttonName = "properties";
        } else if (v.getId() == R.id.tv_sheet_rename) {
            buttonName = "rename_video_list";
        } else {
            // The else branch catches every other view wired here; of the four wired entries, only
            // Share reaches it.
            buttonName = "share_video";
        }
        dismiss();
        // The position comes from the fragment's arguments, which remain readable after dismiss.
        mListener.onClicked(buttonName, requireArguments().getInt("click_position"));
    }
}
