// Stand-in for Google AdMob's com.google.android.gms.ads.InterstitialAd (play-services-ads); not the library.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * loadAd loads at once (onAdLoaded on the main thread); show() opens and closes the loaded ad
 * (onAdOpened, then onAdClosed), after which it must be loaded again.
 */
public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener == null ? new AdListener() : adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        adListener.onAdOpened();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdClosed();
            }
        });
    }
}
