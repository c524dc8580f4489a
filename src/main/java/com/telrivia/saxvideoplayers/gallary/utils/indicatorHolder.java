/*
 * Keeps the views of one indicator cell: the thumbnail image, the card around it, and a view that
 * marks the active item.
 */
package com.telrivia.saxvideoplayers.gallary.utils;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.telrivia.saxvideoplayers.R;

public class indicatorHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    /**
     * Package-private, so only code in this package can reach it.
     */
    View positionController;
    private CardView card;

    indicatorHolder(View view) {
        super(view);
        image = view.findViewById(R.id.imageIndicator);
        card = view.findViewById(R.id.indicatorCard);
        positionController = view.findViewById(R.id.activeImage);

    }
}
