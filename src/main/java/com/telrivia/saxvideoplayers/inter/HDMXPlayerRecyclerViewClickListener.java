/*
 * Reports taps and long presses on a list row, passing the row's view and position.
 */
package com.telrivia.saxvideoplayers.inter;

import android.view.View;

public interface HDMXPlayerRecyclerViewClickListener {
    public void recyclerViewListClicked(View v, int position);

    public void recyclerViewListLongClicked(View v, int position);
}
