/*
 * Shows HDMXPlayerDbModel rows as either list rows or grid cells. getItemViewType reports the
 * isList choice for every position, and onCreateViewHolder inflates the matching layout.
 * toggleItemViewType only flips the flag and notifies nothing, so shown rows keep their layout
 * until the caller refreshes. Each bind checks whether the host is HDMXPlayerVideoList; the "more"
 * button shows only there, and the CheckBox only in that activity's action mode. formatDuration is
 * shared with the search adapter.
 */
package com.telrivia.saxvideoplayers.Adapter;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telrivia.saxvideoplayers.R;
import com.telrivia.saxvideoplayers.inter.HDMXPlayerRecyclerViewClickListener;
import com.telrivia.saxvideoplayers.db.HDMXPlayerDbModel;
import com.telrivia.saxvideoplayers.playerfile.HDMXPlayerVideoList;

import java.io.File;
import java.util.ArrayList;

/**
 * The videos of a folder as list rows or grid cells: thumbnail, name, length and the stored
 * progress. The "more" button and the action-mode CheckBox belong to the video list screen only.
 */
public class HDMXPlayerVideoListAdapter extends RecyclerView.Adapter<HDMXPlayerVideoListAdapter.VideoHolder> {
    /**
     * Only used to pick the layout: TYPE_CONTENT inflates a list row, and any other type a grid
     * cell.
     */
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_CONTENT_GRID = 4;

    private final ArrayList<HDMXPlayerDbModel> mList;
    private final Activity mActivity;
    private boolean isList;
    private HDMXPlayerRecyclerViewClickListener mListener;

    public HDMXPlayerVideoListAdapter(ArrayList<HDMXPlayerDbModel> list, Activity activity, boolean isList) {
        mList = list;
        mActivity = activity;
        this.isList = isList;
    }

    public void setOnItemClickListener(HDMXPlayerRecyclerViewClickListener listener) {
        mListener = listener;
    }

    /**
     * Switches between list rows and grid cells and returns true when rows are now a list.
     */
    public boolean toggleItemViewType() {
        isList = !isList;
        return isList;
    }

    public void updateAdapter(ArrayList<HDMXPlayerDbModel> removed) {
        // HDMXPlayerDbModel does not override equals, so removeAll matches by identity and needs
        // the same objects that are held in mList.
        mList.removeAll(removed);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, so the whole list switches between rows and grid
        // together.
        return isList ? TYPE_CONTENT : TYPE_CONTENT_GRID;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_CONTENT ? R.layout.hdmxplayerrow_video_list : R.layout.hdmxplayergrid_video_list;
        return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        HDMXPlayerDbModel model = mList.get(position);
        // This check keeps the cast in the next line from running for any other host.
        boolean inVideoList = mActivity instanceof HDMXPlayerVideoList;
        boolean inActionMode = inVideoList && ((HDMXPlayerVideoList) mActivity).isInActionMode;
        holder.mTvName.setText(new File(model.getVideo_path()).getName());
        holder.mTvDuration.setText(formatDuration(model.getVideo_duration()));
        // The percentage watched is the one the player stores as position * 100 / length.
        holder.mProgress.setProgress(model.getPercentage());
        holder.mMore.setVisibility(inVideoList ? View.VISIBLE : View.GONE);
        holder.mCheckBox.setVisibility(inActionMode ? View.VISIBLE : View.GONE);
        if (!inActionMode) {
            holder.mCheckBox.setChecked(false);
        }
        Glide.with(mActivity).load(model.getVideo_path()).placeholder(R.drawable.ic_thumb).into(holder.mThumb);
    }

    /**
     * "65000" (ms) shows as "01:05"; a length that is not a number shows as nothing.
     */
    static String formatDuration(String millis) {
        try {
            // Integer division drops the milliseconds, so "65999" still shows "01:05". A null
            // string also throws NumberFormatException from parseLong and gives "".
            return DateUtils.formatElapsedTime(Long.parseLong(millis) / 1000);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final TextView mTvName, mTvDuration;
        private final ImageView mThumb, mMore;
        private final ProgressBar mProgress;
        private final CheckBox mCheckBox;

        VideoHolder(View view) {
            super(view);
            mTvName = view.findViewById(R.id.tv_row_videoName);
            mTvDuration = view.findViewById(R.id.tv_row_videoDuration);
            mThumb = view.findViewById(R.id.img_row_videoThumb);
            mMore = view.findViewById(R.id.img_row_more_videoList);
            mProgress = view.findViewById(R.id.pb_row_videoProgress);
            mCheckBox = view.findViewById(R.id.cb_row_videoList);
            View card = view.findViewById(R.id.cv_row_videoList);
            card.setOnClickListener(this);
            card.setOnLongClickListener(this);
            mMore.setOnClickListener(this);
            mCheckBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The CheckBox is visible only when the host is HDMXPlayerVideoList and in action
            // mode, so the cast below only runs for that activity.
            if (v == mCheckBox) {
                ((HDMXPlayerVideoList) mActivity).prepareSelection(v, getAdapterPosition());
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
