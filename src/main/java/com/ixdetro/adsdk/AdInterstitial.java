/*
 * Gates interstitial ads behind a cooldown read from the server config and hands the actual work
 * to one AdMob proxy. init stores the enable flag and, when "admob" is among the configured
 * platforms, creates and initialises that proxy. showInterstitial compares the seconds since the
 * last recorded show with the configured interval, saves a new timestamp in shared preferences
 * when it shows, and falls back to load() when nothing is ready.
 */
package com.ixdetro.adsdk;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnInterstitialListener;
import com.ixdetro.adsdk.proxy.IInterstitialProxy;
import com.ixdetro.adsdk.proxyimpl.ProxyAdMobStitial;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JSPUtils;

import java.util.List;

/**
 * 1、静态类（单例）
 * 2、Interstitial的广告方法封装
 * 3、解决是否已经初始化广告等功能
 *
 * interface功能：
 * 1、初始化广告
 * 2、判断广告是否加载好
 * 3、显示广告
 * 4、加载广告
 *
 */

public final class AdInterstitial implements IInterstitialProxy {

    private static AdInterstitial instance = new AdInterstitial();

    private AdInterstitial() {
    }

    public static AdInterstitial get() {
        return instance;
    }

    private boolean isEnable = false;
    private IInterstitialProxy interstitialProxy;

    @Override
    public void init(JConf jConf) {
        isEnable = jConf.isEnable();

        List<String> platformData = jConf.getPlatformSortData();
        for (String platform : platformData) {
            if (TextUtils.equals("admob", platform)) {
                interstitialProxy = ProxyAdMobStitial.get();
                interstitialProxy.init(jConf);
            }

        }

    }

    @Override
    public boolean isLoaded() {
        // The proxy stays null until init has seen "admob", so calls made before that report not
        // loaded.
        return interstitialProxy != null && interstitialProxy.isLoaded();
    }

    @Override
    public void showInterstitial(@Nullable OnInterstitialListener listener) {
        showInterstitial(listener, false);
    }

    /**
     * Cooldown in seconds between non-forced shows. It is kept across calls, so an empty or
     * unparseable config value leaves the previous value in force instead of resetting it to 0.
     */
    private long interval = 0;

    @Override
    public void showInterstitial(@Nullable OnInterstitialListener listener, boolean isForce) {

        String intervalConfig = JAdSDK.get().getConfig().get("pos_ad_interstitial_interval_android");
        try {
            if (!TextUtils.isEmpty(intervalConfig)) {
                // A value that is not a number throws NumberFormatException, which the catch below
                // logs while interval stays unchanged.
                interval = Long.valueOf(intervalConfig);
            }
        } catch (Exception e) {
            JLog.e(e);
        }
        long lastTimeMillis = JSPUtils.getLong("pos_ad_interstitial_interval_android", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        // Whole seconds since the last recorded show, truncated, so 59,999 ms gives 59.
        Long nowInterval = (currentTimeMillis - lastTimeMillis) / 1000;

        //为 0 表示 从未有插屏展示
        JLog.w("lastTimeMillis:" + lastTimeMillis + ",currentTimeMillis:" + currentTimeMillis);
        JLog.w("interval:" + interval + ",now interval:" + nowInterval);
        // Example: with interval 60 and the last show 30 s ago, 30 < 60, so the call is refused
        // with -1. A forced call or a stored 0 skips this check.
        if (!isForce && lastTimeMillis != 0 && nowInterval < interval) {
            JLog.w("间隔时间内，不再显示");
            if (listener != null) {
                listener.onAdFailedToLoad(-1);
            }
            return;
        }

        if (isEnable) {

            if (isLoaded()) {
                // Forced shows leave the timestamp untouched, so they do not restart the cooldown.
                if (!isForce) {
                    JSPUtils.putLong("pos_ad_interstitial_interval_android", System.currentTimeMillis());
                }
                interstitialProxy.showInterstitial(listener);
            } else {
                // Starts a load so that a later call can show an ad; no listener callback is made
                // on this path.
                load();
            }
        } else if (listener != null) {
            listener.onAdFailedToLoad(-1);
        }

    }


    @Override
    public void load() {
        if (interstitialProxy != null) {
            interstitialProxy.load();
        }
    }
}
