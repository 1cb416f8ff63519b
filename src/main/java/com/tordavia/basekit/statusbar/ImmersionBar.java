package com.tordavia.basekit.statusbar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Styles an activity's system bars: their colour, dark or light status bar icons, whether the content fits the
 * system windows, and a title bar that is pushed below a status bar drawn over the content. One instance per
 * activity until {@link #destroy()}.
 */
public final class ImmersionBar {

    private static final Map<Activity, ImmersionBar> BARS = new WeakHashMap<>();

    private final Activity mActivity;
    private Integer mBarColor;
    private boolean mDarkFont;
    private float mDarkFontAlpha;
    private Boolean mFitsSystemWindows;
    private View mTitleBar;
    /** The title bar that already got the status bar height, so a second init() does not add it again. */
    private View mPaddedTitleBar;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        ImmersionBar bar = BARS.get(activity);
        if (bar == null) {
            bar = new ImmersionBar(activity);
            BARS.put(activity, bar);
        }
        return bar;
    }

    /**
     * Colour of both the status bar and the navigation bar.
     */
    public ImmersionBar barColor(@ColorRes int barColor) {
        mBarColor = ContextCompat.getColor(mActivity, barColor);
        return this;
    }

    /**
     * Dark status bar icons where the system has them (API 23+). Below that, a dark-font request instead darkens
     * the status bar colour by {@code statusAlpha}, so light icons stay readable.
     */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        mDarkFont = isDarkFont;
        mDarkFontAlpha = statusAlpha;
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        mFitsSystemWindows = fits;
        return this;
    }

    /**
     * A title bar at the top of content that is drawn behind the status bar; it gets the status bar height as extra
     * top padding (and height, when its height is fixed).
     */
    public ImmersionBar titleBar(View view) {
        mTitleBar = view;
        return this;
    }

    public void init() {
        Window window = mActivity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (mBarColor != null) {
            int statusColor = mBarColor;
            if (mDarkFont && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                statusColor = blendWithBlack(statusColor, mDarkFontAlpha);
            }
            window.setStatusBarColor(statusColor);
            window.setNavigationBarColor(mBarColor);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (mDarkFont) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
        if (mFitsSystemWindows != null) {
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                View root = content.getChildAt(0);
                root.setFitsSystemWindows(mFitsSystemWindows);
                root.requestApplyInsets();
            }
        }
        if (mTitleBar != null && mTitleBar != mPaddedTitleBar) {
            int statusBarHeight = getStatusBarHeight();
            ViewGroup.LayoutParams lp = mTitleBar.getLayoutParams();
            if (lp != null && lp.height > 0) {
                lp.height += statusBarHeight;
                mTitleBar.setLayoutParams(lp);
            }
            mTitleBar.setPadding(mTitleBar.getPaddingLeft(), mTitleBar.getPaddingTop() + statusBarHeight,
                    mTitleBar.getPaddingRight(), mTitleBar.getPaddingBottom());
            mPaddedTitleBar = mTitleBar;
        }
    }

    /**
     * Forgets this activity's settings; called when the activity is destroyed.
     */
    public void destroy() {
        BARS.remove(mActivity);
    }

    private int getStatusBarHeight() {
        Resources res = mActivity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }

    private static int blendWithBlack(int color, float alpha) {
        float keep = 1f - alpha;
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) * keep),
                Math.round(Color.green(color) * keep), Math.round(Color.blue(color) * keep));
    }
}
