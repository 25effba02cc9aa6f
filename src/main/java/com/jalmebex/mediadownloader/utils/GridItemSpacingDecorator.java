/*
 * Pads each grid cell by the same amount on the left, right and bottom, and on the top only in the
 * first row, so rows end up evenly spaced. The span count comes from the RecyclerView's
 * GridLayoutManager.
 */
package com.jalmebex.mediadownloader.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemSpacingDecorator extends RecyclerView.ItemDecoration {


    public int space;

    public GridItemSpacingDecorator(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Side padding adds up between neighbours: with space 8, adjacent cells sit 16 apart,
        // while the outer edges get 8.
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;

        // Add top margin only for the first row to avoid double space between items
        if (parent.getChildLayoutPosition(view) < ((GridLayoutManager) parent.getLayoutManager()).getSpanCount()) {
            // With span count 3, positions 0 to 2 get the top space and position 3 gets 0; its gap
            // comes from the bottom of the row above.
            outRect.top = space;
        } else {
            outRect.top = 0;
        }
    }
}
