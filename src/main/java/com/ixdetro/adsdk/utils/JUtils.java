package com.ixdetro.adsdk.utils;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application for SDK code that has no context of its own, and starts the tracking of
 * the top activity (ActivityUtils).
 */
public final class JUtils {

    private static Application app;

    private JUtils() {
    }

    public static void init(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (app != null) {
            app.unregisterActivityLifecycleCallbacks(ActivityUtils.CALLBACKS);
        }
        app = application;
        ActivityUtils.clear();
        application.registerActivityLifecycleCallbacks(ActivityUtils.CALLBACKS);
    }

    public static Application getApp() {
        return app;
    }
}
