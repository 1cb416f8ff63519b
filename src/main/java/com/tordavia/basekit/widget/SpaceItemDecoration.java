package com.tordavia.basekit.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing between the items of a list or grid. Across the scroll direction each item gets half the space on both
 * sides, so neighbours end up {@code space} apart; along it ({@code orientation}: RecyclerView.VERTICAL = 1,
 * HORIZONTAL = 0) each item is followed by the full space.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;
    private final int mOrientation;

    public SpaceItemDecoration(int space, int orientation) {
        mSpace = space;
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = mSpace / 2;
        if (mOrientation == RecyclerView.VERTICAL) {
            outRect.set(half, 0, half, mSpace);
        } else {
            outRect.set(0, half, mSpace, half);
        }
    }
}
