/*
 * Builds a runtime-permission request and splits its permissions into granted and still needed.
 * For the needed ones it starts PermissionActivity, which reads the pending request from a static
 * field. The activity lets a theme callback style it, may go through the rationale listener, then
 * asks the system. On the answer, the request sorts each permission into granted, denied and
 * denied forever, finishes the activity and reports to the FullCallback. Only one request can be
 * pending, since a later one replaces the static reference, and all app access goes through
 * JUtils.getApp, so JUtils.init must run first.
 */
package com.ixdetro.adsdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permissions by group ("android.permission-group.STORAGE", "...PHONE") or by name. A
 * request that is not granted yet runs in the translucent {@link PermissionActivity}; the
 * callback gets the result there.
 */
public final class PermissionUtils {

    private static final String GROUP_STORAGE = "android.permission-group.STORAGE";
    private static final String GROUP_PHONE = "android.permission-group.PHONE";

    /**
     * The request that PermissionActivity serves. It is set just before that activity starts and
     * cleared in requestCallback.
     */
    private static PermissionUtils sInstance;

    /**
     * A LinkedHashSet drops duplicates and keeps the given order; for example, the STORAGE group
     * plus READ_EXTERNAL_STORAGE asks for that permission once.
     */
    private final Set<String> permissions = new LinkedHashSet<>();
    private OnRationaleListener onRationaleListener;
    private FullCallback fullCallback;
    private ThemeCallback themeCallback;
    /**
     * Rebuilt by each request with the permissions not granted at that moment, and the activity
     * asks for exactly these.
     */
    private List<String> permissionsRequest;
    private final List<String> permissionsGranted = new ArrayList<>();
    private final List<String> permissionsDenied = new ArrayList<>();
    /**
     * The subset of permissionsDenied for which the system no longer shows a rationale.
     */
    private final List<String> permissionsDeniedForever = new ArrayList<>();

    private PermissionUtils(String... permissionGroups) {
        permissions.addAll(expand(permissionGroups));
    }

    /**
     * A group name stands for the permissions of that group the SDK uses; any other text is taken
     * as a permission name.
     */
    private static List<String> expand(String... names) {
        List<String> result = new ArrayList<>();
        for (String name : names) {
            if (GROUP_STORAGE.equals(name)) {
                result.add("android.permission.READ_EXTERNAL_STORAGE");
                result.add("android.permission.WRITE_EXTERNAL_STORAGE");
            } else if (GROUP_PHONE.equals(name)) {
                result.add("android.permission.READ_PHONE_STATE");
            } else {
                result.add(name);
            }
        }
        return result;
    }

    public static PermissionUtils permission(String... permissionGroups) {
        return new PermissionUtils(permissionGroups);
    }

    public static boolean isGranted(String... permissions) {
        // Groups are expanded first, so isGranted(GROUP_STORAGE) is true only when both storage
        // permissions are granted. An empty argument list gives true.
        for (String permission : expand(permissions)) {
            if (!isGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGranted(String permission) {
        // Before Android M permissions are granted at install time, so every check passes.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(JUtils.getApp(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens this app's page in the system settings, where a permanently denied permission can
     * still be granted.
     */
    public static void launchAppDetailsSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: uri selects this app's details page. NEW_TASK is needed because the start
        // goes through the application context, not an activity.
        intent.setData(Uri.parse("package:" + JUtils.getApp().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JUtils.getApp().startActivity(intent);
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        onRationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        fullCallback = callback;
        return this;
    }

    public PermissionUtils theme(ThemeCallback callback) {
        themeCallback = callback;
        return this;
    }

    public void request() {
        permissionsGranted.clear();
        permissionsRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(permission)) {
                permissionsGranted.add(permission);
            } else {
                permissionsRequest.add(permission);
            }
        }
        // When everything is already granted, no activity starts and the callback runs at once, on
        // the caller's thread.
        if (permissionsRequest.isEmpty()) {
            requestCallback();
        } else {
            sInstance = this;
            Intent intent = new Intent(JUtils.getApp(), PermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            JUtils.getApp().startActivity(intent);
        }
    }

    /**
     * Shows the rationale when the system says the user refused before; the request goes on only
     * if the rationale answers again(true).
     */
    private boolean rationale(final Activity activity) {
        // Without a listener the system dialog is shown straight away.
        if (onRationaleListener == null) {
            return false;
        }
        for (String permission : permissionsRequest) {
            // True for a permission the user refused before without choosing not to be asked
            // again. One such permission is enough to show the rationale once for the whole
            // request.
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                onRationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                    @Override
                    public void again(boolean again) {
                        if (again) {
                            // Request code 1 is the only one used, and the result handler does not
                            // check it.
                            activity.requestPermissions(permissionsRequest.toArray(new String[0]), 1);
                        } else {
                            // Declining skips the system dialog, so every permission still missing
                            // is counted as denied.
                            onRequestPermissionsResult(activity);
                        }
                    }
                });
                // Cleared so the rationale is shown at most once per request object.
                onRationaleListener = null;
                return true;
            }
        }
        return false;
    }

    private void onRequestPermissionsResult(Activity activity) {
        for (String permission : permissionsRequest) {
            if (isGranted(permission)) {
                permissionsGranted.add(permission);
            } else {
                permissionsDenied.add(permission);
                // After a refusal, no rationale means the system will not ask again, so the
                // permission also goes into denied forever.
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    permissionsDeniedForever.add(permission);
                }
            }
        }
        // Finished first, so a dialog opened by the callback goes on the screen below.
        activity.finish();
        requestCallback();
    }

    private void requestCallback() {
        // Cleared before the callback, so a PermissionActivity created later finishes at once
        // instead of asking again.
        sInstance = null;
        if (fullCallback == null) {
            return;
        }
        // Any denial yields onDenied alone, and the granted permissions are not reported then. The
        // lists passed are copies.
        if (permissionsDenied.isEmpty()) {
            fullCallback.onGranted(new ArrayList<>(permissionsGranted));
        } else {
            fullCallback.onDenied(new ArrayList<>(permissionsDeniedForever), new ArrayList<>(permissionsDenied));
        }
    }

    /**
     * The translucent screen that asks for a pending request and reports its result.
     */
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            // With no pending request the screen closes at once.
            PermissionUtils request = sInstance;
            if (request == null) {
                super.onCreate(savedInstanceState);
                finish();
                return;
            }
            // The theme callback runs before super.onCreate, while a theme set on the activity
            // still takes effect.
            if (request.themeCallback != null) {
                request.themeCallback.onActivityCreate(this);
            }
            super.onCreate(savedInstanceState);
            // When the rationale is shown, the system request waits for the listener's again
            // answer.
            if (request.rationale(this)) {
                return;
            }
            // Reached only from API 23 on, since below that isGranted is always true and no
            // request starts this activity.
            requestPermissions(request.permissionsRequest.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            PermissionUtils request = sInstance;
            if (request != null) {
                request.onRequestPermissionsResult(this);
            } else {
                finish();
            }
        }
    }

    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    public interface ThemeCallback {
        void onActivityCreate(Activity activity);
    }
}
