package com.veldedex.biansheng.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress of 0..100 drawn as a line running clockwise along the view's border from the top-left corner:
 * 25 covers the top edge, 100 the whole square. Laid over a sound tile while its clip plays.
 */
public class SquareProcessView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path border = new Path();
    private final Path progressPath = new Path();
    private int progress;

    public SquareProcessView(Context context) {
        this(context, null);
    }

    public SquareProcessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#bb6a67"));
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /** The progress in percent; values outside 0..100 are clamped. */
    public void setCurrentPogress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress == 0) {
            return;
        }
        // The stroke is centred on the path, so the path runs half a stroke inside the edges.
        float inset = paint.getStrokeWidth() / 2;
        float right = getWidth() - inset;
        float bottom = getHeight() - inset;
        border.reset();
        border.moveTo(inset, inset);
        border.lineTo(right, inset);
        border.lineTo(right, bottom);
        border.lineTo(inset, bottom);
        border.close();
        PathMeasure measure = new PathMeasure(border, true);
        progressPath.reset();
        measure.getSegment(0, measure.getLength() * progress / 100f, progressPath, true);
        canvas.drawPath(progressPath, paint);
    }
}
