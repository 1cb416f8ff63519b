package com.ixdetro.adsdk.proxyimpl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ixdetro.adsdk.bean.NativeInfo;
import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.proxy.INativeProxy;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JUtils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.List;

/**
 * GDT express ads: ready-drawn views of a fixed size. init loads a batch of full-width,
 * auto-height views; loadExpress puts the next one into the container at the asked size. Only
 * express ads.
 */
public final class ProxyGdtNativeExpress implements INativeProxy {

    private static final int AD_COUNT = 3;
    /**
     * GDT's sizes for full width and automatic height.
     */
    private static final int FULL_WIDTH = -1;
    private static final int AUTO_HEIGHT = -2;

    private static final ProxyGdtNativeExpress instance = new ProxyGdtNativeExpress();

    private NativeExpressAD expressAD;
    private final List<NativeExpressADView> views = new ArrayList<>();

    private ProxyGdtNativeExpress() {
    }

    public static ProxyGdtNativeExpress get() {
        return instance;
    }

    @Override
    public void init(JConf jConf) {
        views.clear();
        expressAD = new NativeExpressAD(JUtils.getApp(), new ADSize(FULL_WIDTH, AUTO_HEIGHT), jConf.getAppId(), jConf.getPosId(),
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        views.addAll(list);
                    }

                    @Override
                    public void onNoAD(int errorCode) {
                        JLog.w("广点通模板广告无填充:" + errorCode);
                    }
                });
        expressAD.loadAD(AD_COUNT);
    }

    @Override
    public boolean isNativeAdReady() {
        return false;
    }

    @Override
    public boolean isNativeExpressReady() {
        return !views.isEmpty();
    }

    @Override
    public void loadAd(@NonNull ViewGroup containerView) {
    }

    @Override
    public void loadSmallAd(@NonNull ViewGroup containerView) {
    }

    @Override
    public void loadExpress(@NonNull ViewGroup containerView, int adWidth, int adHeight) {
        if (views.isEmpty()) {
            return;
        }
        NativeExpressADView view = views.remove(0);
        if (views.isEmpty() && expressAD != null) {
            expressAD.loadAD(AD_COUNT);
        }
        containerView.removeAllViews();
        containerView.addView(view, new ViewGroup.LayoutParams(adWidth, adHeight));
        view.render();
    }

    @Nullable
    @Override
    public NativeInfo loadAdStream(@NonNull ViewGroup containerView) {
        return null;
    }
}
