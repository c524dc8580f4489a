/*
 * Binds each media-store video in the given list to one row of the shared video-list layout. It
 * hides that layout's "more" button and progress bar, formats the length with the video list
 * adapter's helper, and has Glide load the thumbnail from the file path. A card tap passes the
 * holder's adapter position to the listener. The list is held by reference, so the caller must
 * notify the adapter after changing it.
 */
package com.telrivia.saxvideoplayers.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telrivia.saxvideoplayers.R;
import com.telrivia.saxvideoplayers.inter.HDMXPlayerRecyclerViewClickListener;
import com.telrivia.saxvideoplayers.model.HDMXPlayerVideoViewInfo;

import java.util.ArrayList;

/**
 * Search results of the main screen: a video list row with the title, thumbnail and length of each
 * matching video; a tap reports the row's card (cv_row_videoList).
 */
public class HDMXPlayerSearchAdapter extends RecyclerView.Adapter<HDMXPlayerSearchAdapter.SearchHolder> {
    /**
     * The caller's list itself, assigned without copying, so its later changes show up on the next
     * bind.
     */
    private final ArrayList<HDMXPlayerVideoViewInfo> mList;
    private final Activity mActivity;
    /**
     * Null until setOnItemClickListener is called; taps before then do nothing.
     */
    private HDMXPlayerRecyclerViewClickListener mListener;

    public HDMXPlayerSearchAdapter(ArrayList<HDMXPlayerVideoViewInfo> list, Activity activity) {
        mList = list;
        mActivity = activity;
    }

    public void setOnItemClickListener(HDMXPlayerRecyclerViewClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public SearchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new SearchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hdmxplayerrow_video_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SearchHolder holder, int position) {
        HDMXPlayerVideoViewInfo info = mList.get(position);
        holder.mTvTitle.setText(info.getTitle());
        // A null or non-numeric length falls into formatDuration's NumberFormatException branch
        // and shows as empty text.
        holder.mTvDuration.setText(HDMXPlayerVideoListAdapter.formatDuration(info.getDuration()));
        // Glide builds the thumbnail from the video file path and shows ic_thumb until that is
        // ready.
        Glide.with(mActivity).load(info.getFilePath()).placeholder(R.drawable.ic_thumb).into(holder.mThumb);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class SearchHolder extends RecyclerView.ViewHolder {
        private final TextView mTvTitle, mTvDuration;
        private final ImageView mThumb;

        SearchHolder(View view) {
            super(view);
            mTvTitle = view.findViewById(R.id.tv_row_videoName);
            mTvDuration = view.findViewById(R.id.tv_row_videoDuration);
            mThumb = view.findViewById(R.id.img_row_videoThumb);
            // The row layout is shared with the video list screen, so the controls that have no
            // use in search results are hidden here.
            view.findViewById(R.id.img_row_more_videoList).setVisibility(View.GONE);
            view.findViewById(R.id.pb_row_videoProgress).setVisibility(View.GONE);
            view.findViewById(R.id.cv_row_videoList).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is
                        // being removed, and the listener gets that value unchanged.
                        mListener.recyclerViewListClicked(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
