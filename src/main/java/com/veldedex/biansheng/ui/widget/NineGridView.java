/*
 * Lays out the views made by a NineImageAdapter as square cells. setAdapter rebuilds the children
 * and their click handlers. onMeasure works out the cell size and total height from the width and
 * the child count. onLayout then places each child by its index, using the cell size stored while
 * measuring. The column count is worked out again from the child count on each pass, so measure
 * and layout agree as long as the children do not change between them.
 */
package com.veldedex.biansheng.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldedex.biansheng.ui.adapter.NineImageAdapter;
import com.veldedex.biansheng.utils.DisplayUtils;

/**
 * Up to nine images in a grid of square cells, three to a row (four images make a 2 x 2 grid). A cell is a
 * third of the width less the gaps; the height follows the number of rows. A tap on a cell reports its
 * position to the OnImageClickListener.
 */
public class NineGridView extends ViewGroup {
    /**
     * Space between cells, both across and down, converted from 4 dp to pixels once when the view
     * is built.
     */
    private final int gap;
    private NineImageAdapter adapter;
    private OnImageClickListener onImageClickListener;
    /**
     * Written by onMeasure and read by onLayout, so layout uses the size from the last measure
     * pass.
     */
    private int cellSize;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gap = DisplayUtils.dp2px(context, 4);
    }

    public NineImageAdapter getAdapter() {
        return adapter;
    }

    /** Replaces the cells with the adapter's images. */
    public void setAdapter(NineImageAdapter adapter) {
        this.adapter = adapter;
        // Old cells are removed first, so calling this again, or with null, leaves only the new
        // adapter's cells or none.
        removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each click handler keeps its own copy of the index.
                final int position = i;
                ImageView imageView = adapter.createImageView(getContext());
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is looked up at click time, so a listener set after
                        // setAdapter still receives clicks.
                        if (onImageClickListener != null) {
                            onImageClickListener.onImageClick(position, v);
                        }
                    }
                });
                addView(imageView);
                adapter.bind(imageView, i);
            }
        }
        requestLayout();
    }

    public OnImageClickListener getOnImageClickListener() {
        return onImageClickListener;
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    private int columns() {
        return getChildCount() == 4 ? 2 : 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        // Always a third of the inner width, even with two columns, so four images fill two thirds
        // of a row. With a 1080 px width, no padding and a 12 px gap: (1080 - 24) / 3 = 352. max
        // holds it at 0 when padding and gaps exceed the width.
        cellSize = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - 2 * gap) / 3);
        int height = getPaddingTop() + getPaddingBottom();
        if (count > 0) {
            // Rounds up: 5 children in 3 columns give (5 + 2) / 3 = 2 rows, so the height is 2 *
            // 352 + 12 = 716 plus padding.
            int rows = (count + columns() - 1) / columns();
            height += rows * cellSize + (rows - 1) * gap;
        }
        int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        for (int i = 0; i < getChildCount(); i++) {
            // Child 4 with 3 columns goes to column 1, row 1, so left is 352 + 12 = 364 plus
            // padding.
            int left = getPaddingLeft() + (i % columns) * (cellSize + gap);
            int top = getPaddingTop() + (i / columns) * (cellSize + gap);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }

    public interface OnImageClickListener {
        void onImageClick(int position, View view);
    }
}
