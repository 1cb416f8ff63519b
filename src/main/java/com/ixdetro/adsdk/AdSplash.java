/*
 * Shows a splash ad from GDT or "nova", whichever comes first in the configured order and is
 * ready, and falls back once to the other provider if the first one reports failure. init builds
 * the providers named in the config, and creates the GDT one only when its SDK class loads.
 * loadSplash checks overall readiness, picks the first ready provider, and wraps the caller's
 * listener. Tick, load and dismiss events pass straight through the wrapper, while a failure
 * triggers the fallback.
 */
package com.ixdetro.adsdk;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnSplashListener;
import com.ixdetro.adsdk.proxy.ISplashProxy;
import com.ixdetro.adsdk.proxyimpl.ProxyGdtSplash;
import com.ixdetro.adsdk.proxyimpl.ProxyNovaSplash;
import com.ixdetro.adsdk.utils.JLog;

import java.util.List;

/**
 * 1、静态类（单例）
 * 2、Splash的广告方法封装
 * 3、解决是否已经初始化广告等功能
 * <p>
 * interface功能：
 * 1、初始化广告
 * 2、判断广告是否加载好
 * 3、显示广告
 */

public final class AdSplash implements ISplashProxy {

    private static final String tag = "AdSplash";

    private static AdSplash instance = new AdSplash();

    private AdSplash() {
    }

    public static AdSplash get() {
        return instance;
    }

    /**
     * These are static and init does not clear them, so a provider built by an earlier init stays
     * in place if a later config no longer lists it.
     */
    private static ISplashProxy iSplashGdt;
    private static ISplashProxy iSplashNova;
    /**
     * A default config from the builder keeps jConf non-null before init, so isSplashReady can be
     * called early and simply reports false unless that default is enabled.
     */
    private JConf jConf = JConf.newBuilder().build();

    @Override
    public void init(JConf jConf) {
        this.jConf = jConf;
        List<String> platformData = jConf.getPlatformSortData();
        for (String platform : platformData) {
            if (TextUtils.equals("gdt", platform)) {
                try {
                    // If the GDT splash class cannot be loaded, the exception is caught and
                    // iSplashGdt is not replaced.
                    Class.forName("com.qq.e.ads.splash.SplashAD");
                    iSplashGdt = new ProxyGdtSplash();
                    iSplashGdt.init(jConf);

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();

                }

            }


            if (TextUtils.equals("nova", platform)) {
                iSplashNova = new ProxyNovaSplash();
                iSplashNova.init(jConf);
            }
        }


    }

    @Override
    public boolean isSplashReady() {
        boolean isGdtLoad = iSplashGdt != null && iSplashGdt.isSplashReady();
        boolean isNovaLoad = iSplashNova != null && iSplashNova.isSplashReady();
        boolean isLoadSplash = isGdtLoad || isNovaLoad;

        // True only when the config is enabled and at least one provider is ready. Platform order
        // plays no part here.
        return jConf != null && jConf.isEnable() && isLoadSplash;
    }

    @Override
    public void loadSplash(@NonNull Activity activity, @NonNull ViewGroup adContainer, @Nullable OnSplashListener listener) {
        // Fails fast through the listener when the config is disabled or nothing is ready, before
        // any provider is touched.
        if (!isSplashReady()) {
            if (listener != null) {
                listener.onAdFail();
            }
            return;
        }

        List<String> platformData = jConf.getPlatformSortData();
        // Example: with the order ["nova","gdt"] and only gdt ready, nova is skipped and gdt
        // starts first. If gdt then fails, its fallback checks nova again.
        for (String platform : platformData) {
            if (TextUtils.equals("gdt", platform)) {
                if (iSplashGdt != null && iSplashGdt.isSplashReady()) {
                    loadGdtSplashFirst(activity, adContainer, listener);
                    break;
                }
            }

            if (TextUtils.equals("nova", platform)) {
                if (iSplashNova != null && iSplashNova.isSplashReady()) {
                    loadNovaSplashFirst(activity, adContainer, listener);
                    break;
                }


            }

        }

        //兼容
        if (iSplashNova == null && iSplashGdt == null) {
            if (listener != null) {
                JLog.w(tag, "既没有广点通开屏也没有自营开屏");
                listener.onAdFail();
            }

        }

    }

    /**
     * 加载自营开屏，失败的话再走广点通开屏
     *
     * @param activity
     * @param adContainer
     * @param splashListener
     */
    private void loadNovaSplashFirst(@NonNull final Activity activity, @NonNull final ViewGroup adContainer, @Nullable final OnSplashListener splashListener) {

        // The wrapper's onAdFail is the only place where the switch to the other provider happens.
        iSplashNova.loadSplash(activity, adContainer, new OnSplashListener() {
            @Override
            public void onAdTick(long millisUntilFinished) {
                if (splashListener != null) {
                    splashListener.onAdTick(millisUntilFinished);
                }
            }

            @Override
            public void onAdLoad() {
                JLog.i(tag, "自营广告加载成功");

                if (splashListener != null) {
                    splashListener.onAdLoad();
                }
            }

            @Override
            public void onAdFail() {
                if (iSplashGdt != null && iSplashGdt.isSplashReady()) {
                    JLog.i(tag, "优先自营广告加载失败，开始加载广点通开屏广告");
                    // The caller's listener is passed on unwrapped. If GDT also fails, the failure
                    // goes straight to the caller with no further retry.
                    iSplashGdt.loadSplash(activity, adContainer, splashListener);
                } else {
                    JLog.i(tag, "优先自营广告加载失败，广点通开屏广告不存在，开屏广告失败");

                    if (splashListener != null) {
                        splashListener.onAdFail();
                    }
                }

            }

            @Override
            public void onAdDismiss() {
                JLog.i(tag, "自营广告消失");
                if (splashListener != null) {
                    splashListener.onAdDismiss();
                }
            }
        });
    }

    /**
     * 加载广点通开屏，失败的话再走自营开屏
     *
     * @param activity
     * @param adContainer
     * @param splashListener
     */
    private void loadGdtSplashFirst(@NonNull final Activity activity, @NonNull final ViewGroup adContainer, @Nullable final OnSplashListener splashListener) {

        // Mirrors loadNovaSplashFirst with the roles of the two providers swapped.
        iSplashGdt.loadSplash(activity, adContainer, new OnSplashListener() {
            @Override
            public void onAdTick(long millisUntilFinished) {
                if (splashListener != null) {
                    splashListener.onAdTick(millisUntilFinished);
                }
            }

            @Override
            public void onAdLoad() {
                JLog.i(tag, "广点通广告加载成功");

                if (splashListener != null) {
                    splashListener.onAdLoad();
                }
            }

            @Override
            public void onAdFail() {
                if (iSplashNova != null && iSplashNova.isSplashReady()) {
                    JLog.i(tag, "优先广点通广告加载失败，开始加载自营开屏广告");
                    // As in the nova-first path, the fallback uses the raw listener, which limits
                    // the chain to one retry.
                    iSplashNova.loadSplash(activity, adContainer, splashListener);
                } else {
                    JLog.i(tag, "优先广点通广告加载失败，自营开屏广告不存在，开屏广告失败");

                    if (splashListener != null) {
                        splashListener.onAdFail();
                    }
                }

            }

            @Override
            public void onAdDismiss() {
                JLog.i(tag, "广点通广告消失");
                if (splashListener != null) {
                    splashListener.onAdDismiss();
                }
            }
        });
    }
}
