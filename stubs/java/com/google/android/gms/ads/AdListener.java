// Stand-in for Google AdMob's com.google.android.gms.ads.AdListener (play-services-ads); not the library.
package com.google.android.gms.ads;

/**
 * Events of an interstitial ad; override the ones of interest.
 */
public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
