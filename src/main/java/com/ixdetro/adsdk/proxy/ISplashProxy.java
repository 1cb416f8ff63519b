/*
 * The contract each splash network follows: after init, loadSplash shows an ad in the container
 * over the activity and reports its events to the listener.
 */
package com.ixdetro.adsdk.proxy;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnSplashListener;

public interface ISplashProxy {
    void init(JConf jConf);

    boolean isSplashReady();

    void loadSplash(@NonNull Activity activity, @NonNull ViewGroup adContainer, @Nullable OnSplashListener listener);
}
