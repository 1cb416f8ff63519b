/*
 * The contract each interstitial network follows: init configures it, load preloads an ad, and a
 * show with a listener works once isLoaded is true.
 */
package com.ixdetro.adsdk.proxy;

import android.support.annotation.Nullable;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnInterstitialListener;

public interface IInterstitialProxy {
    void init(JConf jConf);

    boolean isLoaded();

    void showInterstitial(@Nullable OnInterstitialListener listener);

    void showInterstitial(@Nullable OnInterstitialListener listener, boolean isForce);

    void load();
}
