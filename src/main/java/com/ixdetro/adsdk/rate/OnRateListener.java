package com.ixdetro.adsdk.rate;

/**
 * Runs when JAdSDK.handleOnRate shows no rate dialog.
 */
public interface OnRateListener {
    void handleAfter();
}
