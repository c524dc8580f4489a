/*
 * Callback reporting which indicator position the user tapped.
 */
package com.telrivia.saxvideoplayers.gallary.utils;

public interface imageIndicatorListener {
    void onImageIndicatorClicked(int position);
}
