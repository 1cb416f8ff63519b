package com.ixdetro.adsdk.listener;

/**
 * Ends one inter-recommend request: either the ad was shown and then closed, or none could be
 * shown.
 */
public interface OnInterRecommendListener {
    void onAdDismiss();

    void onAdFail();
}
