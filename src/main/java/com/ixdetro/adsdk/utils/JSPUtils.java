/*
 * Thin static wrapper over one private SharedPreferences file. init stores the handle, and every
 * getter and setter uses it directly.
 */
package com.ixdetro.adsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file shared by the SDK and the app. init must run first (JAdSDK.initialize).
 */
public final class JSPUtils {

    private static final String NAME = "jadsdk_sp";

    /**
     * Null until init runs, so any getter or setter called before init throws a
     * NullPointerException.
     */
    private static SharedPreferences sp;

    private JSPUtils() {
    }

    public static void init(Context context) {
        // The application context is used so that the stored handle does not keep an activity
        // alive.
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to memory at once and to disk in the background. A following get sees the
        // value, but a process kill right after may lose it.
        sp.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
