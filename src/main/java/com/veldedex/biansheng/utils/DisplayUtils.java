package com.veldedex.biansheng.utils;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    /**
     * Uses the system's display metrics, for callers without a Context.
     */
    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The screen width in pixels; with a null context, the system's display metrics are used.
     */
    public static int getScreenWidth(Context context) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        return resources.getDisplayMetrics().widthPixels;
    }
}
