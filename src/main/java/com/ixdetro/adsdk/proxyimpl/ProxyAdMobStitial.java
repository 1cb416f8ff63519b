/*
 * Wraps one AdMob InterstitialAd: init creates it with the slot's ids and starts the first load,
 * showInterstitial shows it only once it is loaded, and closing it starts the next load. The
 * listener of a show is kept until the ad's next failure or close reports to it, then dropped.
 */
package com.ixdetro.adsdk.proxyimpl;

import android.support.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnInterstitialListener;
import com.ixdetro.adsdk.proxy.IInterstitialProxy;
import com.ixdetro.adsdk.utils.JUtils;

/**
 * AdMob interstitial: init loads one; showing it reports its close to the listener of that show
 * and loads the next.
 */
public final class ProxyAdMobStitial implements IInterstitialProxy {

    private static final ProxyAdMobStitial instance = new ProxyAdMobStitial();

    private InterstitialAd interstitialAd;
    /**
     * Set only by a show of a loaded ad and cleared after one report, so a later event never
     * reaches an earlier caller's listener.
     */
    @Nullable
    private OnInterstitialListener listener;

    private ProxyAdMobStitial() {
    }

    public static ProxyAdMobStitial get() {
        return instance;
    }

    @Override
    public void init(JConf jConf) {
        MobileAds.initialize(JUtils.getApp(), jConf.getAppId());
        interstitialAd = new InterstitialAd(JUtils.getApp());
        interstitialAd.setAdUnitId(jConf.getPosId());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // With no show pending, a failed load reaches nobody, and this listener does not
                // retry it.
                if (listener != null) {
                    listener.onAdFailedToLoad(errorCode);
                    listener = null;
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed();
                    listener = null;
                }
                // Loading right after the close keeps an ad ready for the next show.
                load();
            }
        });
        load();
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public void showInterstitial(@Nullable OnInterstitialListener listener) {
        // When nothing is loaded, the call does nothing and the listener gets no callback.
        if (isLoaded()) {
            this.listener = listener;
            interstitialAd.show();
        }
    }

    /**
     * The interval rule lives in AdInterstitial; here a forced show is the same as any other.
     */
    @Override
    public void showInterstitial(@Nullable OnInterstitialListener listener, boolean isForce) {
        showInterstitial(listener);
    }

    @Override
    public void load() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
