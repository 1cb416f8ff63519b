/*
 * Answers whether a package is installed by asking the PackageManager for its info.
 */
package com.ixdetro.adsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * True when a package of that name is installed.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // Null or empty names return false without a lookup.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
