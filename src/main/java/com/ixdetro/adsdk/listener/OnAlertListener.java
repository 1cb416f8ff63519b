package com.ixdetro.adsdk.listener;

/**
 * The answer to a nova ad's click: the download was accepted (or started without asking), or it
 * was declined.
 */
public interface OnAlertListener {
    void onAlertOk();

    void onAlertCancel();
}
