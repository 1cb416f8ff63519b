// Stands in for FlycoTabLayout's SlidingTabLayout (not served for android.support): a scrollable row of titles bound
// to an android.support.v4.view.ViewPager, with a line under the current one; a tap on another title turns the pager
// to that page and calls onTabSelect, a tap on the current one calls onTabReselect; swiping the pager moves the line.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final float density;
    private ViewPager viewPager;
    private int currentTab;
    private OnTabSelectListener listener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        // Colors, text size, padding and underline size are fixed in this stub, and the
        // AttributeSet only goes to the superclass; FlycoTabLayout's SlidingTabLayout reads these
        // from its layout attributes.
        indicatorPaint.setColor(0xFF333333);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Pairs the titles, in order, with the pager's pages (the pager's adapter must be set first). */
    public void setViewPager(ViewPager vp, String[] titles) {
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        }
        if (titles == null || titles.length != vp.getAdapter().getCount()) {
            throw new IllegalStateException("Titles length must be the same as the page count !");
        }
        viewPager = vp;
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        tabsContainer.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager.getCurrentItem() != position) {
                        viewPager.setCurrentItem(position);
                        if (listener != null) listener.onTabSelect(position);
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        currentTab = vp.getCurrentItem();
        updateTabSelection();
    }

    /** Moves the selection (and the pager) to this tab without calling the listener. */
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        if (viewPager != null) viewPager.setCurrentItem(currentTab);
        updateTabSelection();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Empty here, so the underline jumps to a tab only when onPageSelected runs; in FlycoTabLayout
     * this callback moves the underline and the scroll along with the swipe offset.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        updateTabSelection();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void updateTabSelection() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == currentTab);
            tab.setTextColor(i == currentTab ? 0xFF333333 : 0xFF999999);
        }
        final View tab = tabsContainer.getChildAt(currentTab);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) return;
        float inset = 12 * density;
        canvas.drawRect(tab.getLeft() + inset, getHeight() - 2 * density, tab.getRight() - inset, getHeight(), indicatorPaint);
    }
}
