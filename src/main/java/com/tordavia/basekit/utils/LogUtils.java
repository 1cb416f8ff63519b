package com.tordavia.basekit.utils;

import android.util.Log;

/**
 * Log lines of the older screens, under one tag.
 */
public final class LogUtils {

    private static final String TAG = "basekit";

    private LogUtils() {
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
