package com.ixdetro.adsdk.listener;

/**
 * Events of one splash ad: it is shown (onAdLoad), counts down (onAdTick), and ends either by
 * closing (onAdDismiss) or by failing to show (onAdFail). Exactly one of the last two ends it.
 */
public interface OnSplashListener {
    void onAdTick(long millisUntilFinished);

    void onAdLoad();

    void onAdFail();

    void onAdDismiss();
}
