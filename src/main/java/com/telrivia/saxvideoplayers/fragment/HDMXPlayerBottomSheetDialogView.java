/*
 * Shows the shared bottom-sheet layout with the share entry hidden and "name_file" as its title. A
 * tap maps the clicked entry to an action string, dismisses the sheet, and then reports the action
 * with the "pos" argument. The report goes to the host activity, which onAttach casts to
 * BottomSheetListener.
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

/**
 * Actions on one folder of the main screen (arguments "pos" and "name_file"): Hide, Rename, Delete
 * and Properties, each reported to the activity as "for_hide", "rename_main", "delete_main" or
 * "properties_main".
 */
public class HDMXPlayerBottomSheetDialogView extends BottomSheetDialogFragment implements View.OnClickListener {
    private BottomSheetListener mListener;

    public interface BottomSheetListener {
        void onClicked(String action, int position);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement BottomSheetListener; otherwise this cast throws
        // ClassCastException when the sheet attaches.
        mListener = (BottomSheetListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false; the dialog fragment places the view itself.
        View view = inflater.inflate(R.layout.hdmxplayerbottom_sheet, container, false);
        ((TextView) view.findViewById(R.id.tv_sheet_title)).setText(requireArguments().getString("name_file"));
        // The layout is shared with the video-list sheet, and folders have no share action.
        view.findViewById(R.id.tv_sheet_share).setVisibility(View.GONE);
        view.findViewById(R.id.tv_sheet_hide).setOnClickListener(this);
        view.findViewById(R.id.tv_sheet_rename).setOnClickListener(this);
        view.findViewById(R.id.tv_sheet_delete).setOnClickListener(this);
        view.findViewById(R.id.tv_sheet_properties).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String action;
        if (v.getId() == R.id.tv_sheet_hide) {
            action = "for_hide";
        } else if (v.getId() == R.id.tv_sheet_rename) {
            action = "rename_main";
        } else if (v.getId() == R.id.tv_sheet_delete) {
            action = "delete_main";
        } else {
            // The else branch catches every other view wired here; of the four wired entries, only
            // Properties reaches it.
            action = "properties_main";
        }
        dismiss();
        // requireArguments throws IllegalStateException if the sheet was shown without an
        // arguments bundle.
        mListener.onClicked(action, requireArguments().getInt("pos"));
    }
}
