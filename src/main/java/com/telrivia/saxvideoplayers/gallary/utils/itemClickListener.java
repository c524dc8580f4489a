/*
 * Picture-tap callbacks: one passes two strings, the other the holder, position and list.
 */
package com.telrivia.saxvideoplayers.gallary.utils;

import java.util.ArrayList;

public interface itemClickListener {
    void onPicClicked(String uri, String s);

    void onPicClicked(PicHolder holder, int position, ArrayList<pictureFacer> pics);
}
