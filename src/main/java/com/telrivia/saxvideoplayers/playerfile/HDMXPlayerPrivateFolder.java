/*
 * Shows the videos held in the session's private list and hands a tapped one to the player.
 * onCreate reads that list once into mList_private and builds the adapter over it, with this
 * activity as the click listener. The empty-state text shows only when the list has no items. A
 * tap sends the whole list and the tapped index to HDMXPlayerPlayer, so the player steps through
 * the private videos from there.
 */
package com.telrivia.saxvideoplayers.playerfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telrivia.saxvideoplayers.Adapter.HDMXPlayerVideoListAdapter;
import com.telrivia.saxvideoplayers.R;
import com.telrivia.saxvideoplayers.classes.HDMXPlayerSessionManager;
import com.telrivia.saxvideoplayers.inter.HDMXPlayerRecyclerViewClickListener;
import com.telrivia.saxvideoplayers.db.HDMXPlayerDbModel;

import java.util.ArrayList;

/**
 * The private folder: the videos hidden from the main screen or a video list, as a grid whose
 * columns fit the width. A tap plays the video.
 */
public class HDMXPlayerPrivateFolder extends AppCompatActivity implements HDMXPlayerRecyclerViewClickListener {
    /**
     * The adapter is built over this same list, so a row position passed to the click callback
     * indexes it directly.
     */
    private ArrayList<HDMXPlayerDbModel> mList_private;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdmxplayeractivity_private);
        // Read only here, so hiding more videos while this screen stays open does not show them
        // until it is created again.
        mList_private = new HDMXPlayerSessionManager(this).getPrivateDataList();
        HDMXPlayerVideoListAdapter adapter = new HDMXPlayerVideoListAdapter(mList_private, this, false);
        adapter.setOnItemClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.rv_private);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.tv_private_empty).setVisibility(mList_private.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void recyclerViewListClicked(View v, int position) {
        Intent intent = new Intent(this, HDMXPlayerPlayer.class);
        // videoList is the mode in which the player reads video_list and video_position, as the
        // player tests check.
        intent.putExtra("FROM", "videoList");
        intent.putExtra("video_list", mList_private);
        intent.putExtra("video_position", position);
        startActivity(intent);
    }

    @Override
    public void recyclerViewListLongClicked(View v, int position) {
    }
}
