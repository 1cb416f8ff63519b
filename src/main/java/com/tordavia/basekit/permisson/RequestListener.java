package com.tordavia.basekit.permisson;

import java.util.List;

/**
 * Result of a permission request: all granted, or the permissions that were refused.
 */
public interface RequestListener {
    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
