package com.ixdetro.adsdk.listener;

public interface OnInterstitialListener {
    /**
     * -1 means the SDK itself held the ad back (interval not over, slot disabled); other codes
     * come from the ad network.
     */
    void onAdFailedToLoad(int errorCode);

    void onAdClosed();
}
