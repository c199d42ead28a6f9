package com.calteto.frisky.friskyandroid.pack2_dash;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Vertical gap between the rows of a list: every row except the first gets the given number of
 * pixels above it, so nothing is added before the first row or after the last one.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    /**
     * Used as given, in pixels, with no dp conversion.
     */
    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION (a row being removed) is treated like any other row after the first.
        if (parent.getChildAdapterPosition(view) != 0) {
            // Only the top offset is set; the other sides are left as passed in.
            outRect.top = space;
        } else {
            outRect.top = 0;
        }
    }
}
