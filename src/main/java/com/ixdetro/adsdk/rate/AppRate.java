package com.ixdetro.adsdk.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixdetro.adsdk.utils.AlertDialog;
import com.ixdetro.adsdk.utils.JSPUtils;

/**
 * The "rate us" dialog: a message, a button to the app's store page and one to put it off. It is
 * due while enabled and until the user has once gone to the store page from it.
 */
public final class AppRate {

    private static final String KEY_RATED = "key_app_rate_done";

    private static final AppRate instance = new AppRate();

    private OnClickButtonListener buttonClickListener;
    private String cancelMessage;
    private String message;
    private String playStoreMessage;
    private String appPackage;
    private boolean rateEnable;

    private AppRate() {
    }

    public static AppRate getInstance() {
        return instance;
    }

    public AppRate setButtonClickListener(OnClickButtonListener listener) {
        this.buttonClickListener = listener;
        return this;
    }

    public AppRate setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
        return this;
    }

    public AppRate setMessage(String message) {
        this.message = message;
        return this;
    }

    public AppRate setPlayStoreMessage(String playStoreMessage) {
        this.playStoreMessage = playStoreMessage;
        return this;
    }

    public AppRate setAppPackage(String appPackage) {
        this.appPackage = appPackage;
        return this;
    }

    public AppRate setRateEnable(boolean rateEnable) {
        this.rateEnable = rateEnable;
        return this;
    }

    public boolean shouldShowDialog(Context context) {
        return rateEnable && !JSPUtils.getBoolean(KEY_RATED, false);
    }

    public void showDialog(final Context context) {
        AlertDialog.newBuilder(context)
                .setMessage(message)
                .setPositiveButton(playStoreMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSPUtils.putBoolean(KEY_RATED, true);
                        openStore(context);
                        if (buttonClickListener != null) {
                            buttonClickListener.onClickButton(which);
                        }
                    }
                })
                .setNegativeButton(cancelMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (buttonClickListener != null) {
                            buttonClickListener.onClickButton(which);
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * The market app's page, or the Play web page where no market app is installed.
     */
    private void openStore(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * which is DialogInterface.BUTTON_POSITIVE (to the store) or BUTTON_NEGATIVE (later).
     */
    public interface OnClickButtonListener {
        void onClickButton(int which);
    }
}
