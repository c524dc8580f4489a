/*
 * Holds the image view of one grid cell so an adapter can bind a picture to it without looking the
 * view up again.
 */
package com.telrivia.saxvideoplayers.gallary.utils;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrivia.saxvideoplayers.R;

public class PicHolder extends RecyclerView.ViewHolder {
    public ImageView picture;

    PicHolder(View view) {
        super(view);
        picture = view.findViewById(R.id.image);
    }

}
