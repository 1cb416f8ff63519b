/*
 * Holds at most one horizontal ProgressDialog in a static field. Showing a new one first dismisses
 * the old one, setProgress updates the current one, and cancel dismisses it and drops it.
 */
package com.ixdetro.adsdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One horizontal progress dialog (0..100) at a time.
 */
public final class HProgressDialogUtils {

    /**
     * Static, so it keeps a reference to the showing dialog and its context until cancel runs.
     */
    private static ProgressDialog progressDialog;

    private HProgressDialogUtils() {
    }

    /**
     * isShowSize false hides the "n/100" number beside the bar.
     */
    public static void showHorizontalProgressDialog(Context context, String msg, boolean isShowSize) {
        cancel();
        // A finishing activity cannot host a new window, so nothing is shown and later setProgress
        // calls are ignored.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // Neither the back key nor an outside touch closes the dialog; only cancel does.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(msg);
        if (!isShowSize) {
            progressDialog.setProgressNumberFormat(null);
        }
        progressDialog.show();
    }

    public static void setProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    public static void cancel() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
