package com.ixdetro.adsdk.proxyimpl;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnSplashListener;
import com.ixdetro.adsdk.proxy.ISplashProxy;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

/**
 * GDT splash: fetched and shown by SplashAD when loadSplash is called, so it is ready once init
 * has its ids.
 */
public class ProxyGdtSplash implements ISplashProxy {

    private JConf jConf;

    @Override
    public void init(JConf jConf) {
        this.jConf = jConf;
    }

    @Override
    public boolean isSplashReady() {
        return jConf != null;
    }

    @Override
    public void loadSplash(@NonNull Activity activity, @NonNull ViewGroup adContainer, @Nullable final OnSplashListener listener) {
        new SplashAD(activity, adContainer, jConf.getAppId(), jConf.getPosId(), new SplashADListener() {
            @Override
            public void onADPresent() {
                if (listener != null) {
                    listener.onAdLoad();
                }
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onAdTick(millisUntilFinished);
                }
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADDismissed() {
                if (listener != null) {
                    listener.onAdDismiss();
                }
            }

            @Override
            public void onNoAD(int errorCode) {
                if (listener != null) {
                    listener.onAdFail();
                }
            }
        });
    }
}
