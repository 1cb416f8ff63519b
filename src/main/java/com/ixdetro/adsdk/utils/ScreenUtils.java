package com.ixdetro.adsdk.utils;

import android.app.Activity;
import android.app.ActivityOptions;

import java.lang.reflect.Method;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        return JUtils.getApp().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Makes an opaque activity translucent at run time through the platform's hidden
     * Activity.convertToTranslucent, so the screen below stays visible. Where that is not
     * reachable, the activity's window background is made transparent instead.
     */
    public static void convertActivityToTranslucent(Activity activity) {
        try {
            Class<?> listenerClass = null;
            for (Class<?> c : Activity.class.getDeclaredClasses()) {
                if (c.getSimpleName().contains("TranslucentConversionListener")) {
                    listenerClass = c;
                }
            }
            Method convert = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass, ActivityOptions.class);
            convert.setAccessible(true);
            convert.invoke(activity, null, null);
        } catch (Throwable t) {
            activity.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
