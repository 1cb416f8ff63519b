package com.ixdetro.adsdk.bean;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import com.ixdetro.adsdk.listener.OnAlertListener;
import com.ixdetro.adsdk.update.UpdateDialog;
import com.ixdetro.adsdk.utils.ActivityUtils;
import com.ixdetro.adsdk.utils.AlertDialog;
import com.ixdetro.adsdk.utils.PermissionUtils;

import java.io.Serializable;

/**
 * One native ad as the app shows it: title, description, big image and logo. A click
 * (handleClick) asks for what the subclass needs and downloads the advertised app after the
 * subclass's download policy; the dialogs for that are here, shown over the top activity.
 */
public abstract class NativeInfo implements Serializable {
    private static final long serialVersionUID = 4213405836640123489L;

    private String appTitle;
    private String appDesc;
    private String appImage;
    private String appLogo;

    /**
     * The listener of the latest click; it gets onAlertOk once a download starts and onAlertCancel
     * when it is declined.
     */
    @Nullable
    protected transient OnAlertListener mOnAlertListener;

    public void handleClick(@Nullable OnAlertListener listener) {
        mOnAlertListener = listener;
    }

    /**
     * Decides, after the permissions are granted, whether to download at once or ask first.
     */
    abstract void checkDownloadPolicy();

    /**
     * Starts the download.
     */
    abstract void doClickWithPermissions();

    public String getAppTitle() {
        return appTitle == null ? "" : appTitle;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAppImage() {
        return appImage;
    }

    public String getAppLogo() {
        return appLogo;
    }

    /**
     * With no activity to show a dialog on, the click counts as declined.
     */
    @Nullable
    private Activity dialogActivity() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) {
            alertCancel();
        }
        return activity;
    }

    private void alertOk() {
        if (mOnAlertListener != null) {
            mOnAlertListener.onAlertOk();
        }
    }

    private void alertCancel() {
        if (mOnAlertListener != null) {
            mOnAlertListener.onAlertCancel();
        }
    }

    void showRationaleDialog(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
        if (ActivityUtils.getTopActivity() == null) {
            shouldRequest.again(false);
            return;
        }
        UpdateDialog.showRationaleDialog(shouldRequest);
    }

    void showOpenAppSettingDialog() {
        UpdateDialog.showOpenAppSettingDialog();
    }

    /**
     * Asks before downloading on Wi-Fi.
     */
    void showDownloadDialog() {
        showConfirm("确定下载" + getAppTitle() + "？", false);
    }

    /**
     * Warns that the download is not on Wi-Fi. cancelable lets back or a touch outside decline
     * it; otherwise only the buttons answer.
     */
    void showAlertWifiDialog(boolean cancelable) {
        showConfirm("当前在非WIFI网络环境下，确定下载" + getAppTitle() + "？", cancelable);
    }

    private void showConfirm(String message, boolean cancelable) {
        Activity activity = dialogActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.newBuilder(activity)
                .setMessage(message)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doClickWithPermissions();
                        alertOk();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        alertCancel();
                    }
                })
                .setCancelable(cancelable)
                .create()
                .show();
    }
}
