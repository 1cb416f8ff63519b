package com.tordavia.basekit.permisson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions. When all are granted already the listener hears onGranted at once; otherwise the
 * missing ones are asked for by the system dialog of a see-through {@link PermissionActivity} (no fragment is added to
 * the caller), and the listener hears onGranted when all were allowed, else onDenied with the refused ones.
 */
public final class PermissionUtils {

    private static final SparseArray<RequestListener> PENDING = new SparseArray<>();
    private static int sNextRequestId;

    private final Context mContext;

    private PermissionUtils(Context context) {
        mContext = context;
    }

    public static PermissionUtils getInstance(Context context) {
        return new PermissionUtils(context);
    }

    public void request(RequestOptions options, RequestListener listener) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : options.getPermissions()) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        int requestId = ++sNextRequestId;
        PENDING.put(requestId, listener);
        Intent intent = new Intent(mContext, PermissionActivity.class)
                .putStringArrayListExtra(PermissionActivity.EXTRA_PERMISSIONS, missing)
                .putExtra(PermissionActivity.EXTRA_REQUEST_ID, requestId);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * Hands the answer of request {@code requestId} to its listener, once.
     */
    static void deliver(int requestId, List<String> denied) {
        RequestListener listener = PENDING.get(requestId);
        PENDING.remove(requestId);
        if (listener == null) {
            return;
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
