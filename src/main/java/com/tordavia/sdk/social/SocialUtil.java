package com.tordavia.sdk.social;

import android.content.Context;
import android.content.pm.PackageManager;

public class SocialUtil {

    /** Whether the app with this package name is installed. */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
