// Stands in for SmartRefreshLayout v1 (com.scwang.smartrefresh.layout, not served in this package): a layout
// around one content view; pulling the content down past the header's height while it is scrolled to its top
// starts a refresh and calls the OnRefreshListener; finishRefresh() slides the content back.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private boolean refreshing, dragging, enableLoadMore = true;
    private float downY;
    private int offset;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The header is a fixed 60dp TextView, and the attrs are only passed to FrameLayout; the
        // library reads its srl attributes from layout XML, but this stub does not.
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(0xFF999999);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        setOffset(0);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (refreshing) {
            refreshing = false;
            header.setText("刷新完成");
            animateTo(0);
        }
        return this;
    }

    /** Pull-up loading is not offered by this layout; the flag is kept for callers that switch it off. */
    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) return getChildAt(i);
        }
        return null;
    }

    private boolean canPull() {
        View content = content();
        return refreshListener != null && !refreshing && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && canPull()) {
                    dragging = true;
                    downY += touchSlop;
                }
                break;
            default:
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && canPull()) {
                    dragging = true;
                    downY += touchSlop;
                }
                if (dragging) setOffset((int) Math.max(0, (ev.getY() - downY) / 2));
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                if (offset >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    animateTo(headerHeight);
                    refreshListener.onRefresh(this);
                } else {
                    animateTo(0);
                }
                return true;
        }
        return false;
    }

    private void animateTo(int target) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofInt(offset, target).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(int value) {
        offset = value;
        View content = content();
        if (content != null) content.setTranslationY(value);
        header.setTranslationY(value - headerHeight);
        if (refreshing) header.setText("正在刷新...");
        else if (dragging) header.setText(value >= headerHeight ? "释放立即刷新" : "下拉可以刷新");
    }
}
