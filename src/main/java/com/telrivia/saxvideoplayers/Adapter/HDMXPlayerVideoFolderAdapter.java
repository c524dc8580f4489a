/*
 * Shows two parallel lists, folder names and video counts, where index i of one belongs to index i
 * of the other. Card and "more" taps go to the listener's click method, and card long presses go
 * to its long-click method. CheckBox taps go straight to the main activity's prepareSelection. On
 * each bind, the activity's isInActionMode flag decides whether the CheckBox shows. updateAdapter
 * removes rows by matching each path's last segment against the names.
 */
package com.telrivia.saxvideoplayers.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.telrivia.saxvideoplayers.R;
import com.telrivia.saxvideoplayers.inter.HDMXPlayerRecyclerViewClickListener;
import com.telrivia.saxvideoplayers.playerfile.HDMXPlayerMainActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * One row per video folder of the main screen: its name and video count, a "more" button for the
 * bottom sheet, and a CheckBox while the main screen is in action mode.
 */
public class HDMXPlayerVideoFolderAdapter extends RecyclerView.Adapter<HDMXPlayerVideoFolderAdapter.FolderHolder> {
    /**
     * Must stay the same length as mFolderCounts; updateAdapter removes the same index from both.
     */
    private final ArrayList<String> mFolderNames;
    private final ArrayList<String> mFolderCounts;
    private final HDMXPlayerMainActivity mActivity;
    private HDMXPlayerRecyclerViewClickListener mListener;

    public HDMXPlayerVideoFolderAdapter(ArrayList<String> folderNames, ArrayList<String> folderCounts, Activity activity) {
        mFolderNames = folderNames;
        mFolderCounts = folderCounts;
        // The cast requires the host to be HDMXPlayerMainActivity; any other Activity throws
        // ClassCastException here.
        mActivity = (HDMXPlayerMainActivity) activity;
    }

    public void setOnItemClickListener(HDMXPlayerRecyclerViewClickListener listener) {
        mListener = listener;
    }

    /**
     * Drops the rows of the given folder paths (a folder's name is its path's last segment).
     */
    public void updateAdapter(ArrayList<String> folderPaths) {
        for (String path : folderPaths) {
            // For example, "/storage/Movies" matches the row named "Movies". indexOf finds only
            // the first equal name, so with duplicate names the first row goes. A path whose name
            // is not listed is skipped.
            int index = mFolderNames.indexOf(new File(path).getName());
            if (index >= 0) {
                mFolderNames.remove(index);
                mFolderCounts.remove(index);
            }
        }
        // A full refresh, because any number of rows at any positions may have dropped.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FolderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hdmxplayerrow_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
        holder.mTvName.setText(mFolderNames.get(position));
        // The count string is passed as the format argument of R.string.videos.
        holder.mTvCount.setText(mActivity.getString(R.string.videos, mFolderCounts.get(position)));
        holder.mCheckBox.setVisibility(mActivity.isInActionMode ? View.VISIBLE : View.GONE);
        // A recycled holder may keep a tick from an earlier action mode; this clears it once
        // action mode is off.
        if (!mActivity.isInActionMode) {
            holder.mCheckBox.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return mFolderNames.size();
    }

    class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView mTvName, mTvCount;
        private final CheckBox mCheckBox;

        FolderHolder(View view) {
            super(view);
            mTvName = view.findViewById(R.id.tv_row_folderName);
            mTvCount = view.findViewById(R.id.tv_row_folderCount);
            mCheckBox = view.findViewById(R.id.cb_row_main);
            CardView card = view.findViewById(R.id.cv_roe_main);
            ImageView more = view.findViewById(R.id.img_row_more);
            card.setOnClickListener(this);
            card.setOnLongClickListener(this);
            more.setOnClickListener(this);
            // The CheckBox gets the same handler, but onClick sends its taps to selection rather
            // than to the listener.
            mCheckBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == mCheckBox) {
                mActivity.prepareSelection(v, getAdapterPosition());
            } else if (mListener != null) {
                mListener.recyclerViewListClicked(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mListener != null) {
                mListener.recyclerViewListLongClicked(v, getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
