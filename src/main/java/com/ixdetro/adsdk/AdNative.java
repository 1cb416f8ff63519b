/*
 * Chooses among up to three native ad proxies (GDT, GDT express and "nova") following the
 * configured platform order. init builds a proxy for each listed platform, and creates the GDT
 * ones only when the matching GDT SDK class can be loaded. The regular load methods walk the same
 * order and give the container to the first of gdt or nova that reports ready, while express ads
 * always go to the express proxy. Until init sets the enable flag from the config, every call
 * returns false, null or does nothing.
 */
package com.ixdetro.adsdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixdetro.adsdk.bean.NativeInfo;
import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.proxy.INativeProxy;
import com.ixdetro.adsdk.proxyimpl.ProxyGdtNative;
import com.ixdetro.adsdk.proxyimpl.ProxyGdtNativeExpress;
import com.ixdetro.adsdk.proxyimpl.ProxyNovaNative;

import java.util.List;

/**
 * 1、静态类（单例）
 * 2、Native的广告方法封装
 * 3、解决是否已经初始化广告等功能
 * <p>
 * interface功能：
 * 1、初始化广告
 * 2、判断广告是否加载好
 * 3、显示广告
 * 4、加载广告
 */

public final class AdNative implements INativeProxy {

    private static AdNative instance = new AdNative();

    private AdNative() {
    }

    public static AdNative get() {
        return instance;
    }

    private INativeProxy nativeGdt;
    private INativeProxy nativeGdtExpress;
    private INativeProxy nativeNova;
    /**
     * Kept so that the load methods can re-read the platform order. It is only read after isEnable
     * is true, which init sets together with it.
     */
    private JConf jConf;
    private boolean isEnable = false;

    //初始化
    @Override
    public void init(JConf jConf) {
        this.jConf = jConf;
        isEnable = jConf.isEnable();

        List<String> platformData = jConf.getPlatformSortData();

        for (String platform : platformData) {
            if (TextUtils.equals("gdt", platform)) {

                try {
                    // Probes for the GDT SDK class. If the class is absent, the exception is
                    // caught and nativeGdt keeps its earlier value, which is null on the first
                    // init.
                    Class.forName("com.qq.e.ads.nativ.NativeAD");
                    nativeGdt = ProxyGdtNative.get();
                    nativeGdt.init(jConf);

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();

                }
            }

            if (TextUtils.equals("gdt_express", platform)) {

                try {
                    // The same probe for the express class. On failure nativeGdtExpress is not
                    // assigned.
                    Class.forName("com.qq.e.ads.nativ.NativeExpressAD");
                    nativeGdtExpress = ProxyGdtNativeExpress.get();
                    nativeGdtExpress.init(jConf);

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();

                }
            }
            if (TextUtils.equals("nova", platform)) {
                // Unlike the GDT proxies, which come from get(), a new nova proxy is built on
                // every init.
                nativeNova = new ProxyNovaNative();
                nativeNova.init(jConf);
            }

        }

    }


    //判断native广告是否加载成功 gdt、nova 任一加载好即可用
    @Override
    public boolean isNativeAdReady() {
        return isEnable && ((nativeGdt != null && nativeGdt.isNativeAdReady()) || (nativeNova != null && nativeNova.isNativeAdReady()));
    }

    @Override
    public boolean isNativeExpressReady() {
        // Express readiness is tracked on its own and is not part of isNativeAdReady.
        return isEnable && (nativeGdtExpress != null && nativeGdtExpress.isNativeExpressReady());
    }


    //加载native广告
    @Override
    public void loadAd(@NonNull ViewGroup containerView) {
        if (!isEnable) {
            return;
        }

        //只加载一个平台，按配置的平台顺序
        List<String> platformData = jConf.getPlatformSortData();

        // Only the "gdt" and "nova" entries are considered. A listed platform that is not ready is
        // skipped and the next one is tried. With the order ["nova","gdt"] and both ready, nova
        // renders and the loop stops.
        for (String platform : platformData) {
            if (TextUtils.equals("gdt", platform)) {
                if (nativeGdt != null && nativeGdt.isNativeAdReady()) {
                    nativeGdt.loadAd(containerView);
                    break;
                }
            }

            if (TextUtils.equals("nova", platform)) {
                if (nativeNova != null && nativeNova.isNativeAdReady()) {
                    nativeNova.loadAd(containerView);
                    break;
                }
            }
        }

    }

    @Override
    public void loadSmallAd(@NonNull ViewGroup containerView) {
        if (!isEnable) {
            return;
        }

        //只加载一个平台，按配置的平台顺序
        List<String> platformData = jConf.getPlatformSortData();

        // Uses the same selection as loadAd but calls the small layout on the chosen proxy.
        for (String platform : platformData) {
            if (TextUtils.equals("gdt", platform)) {
                if (nativeGdt != null && nativeGdt.isNativeAdReady()) {
                    nativeGdt.loadSmallAd(containerView);
                    break;
                }
            }

            if (TextUtils.equals("nova", platform)) {
                if (nativeNova != null && nativeNova.isNativeAdReady()) {
                    nativeNova.loadSmallAd(containerView);
                    break;
                }
            }
        }

    }

    //加载native固定尺寸广告
    @Override
    public void loadExpress(@NonNull ViewGroup containerView, int adWidth, int adHeight) {
        if (!isEnable) {
            return;
        }
        // Ignores the platform order, because only the express proxy can serve this call. Nothing
        // happens if that proxy was never created.
        if (nativeGdtExpress != null) {
            nativeGdtExpress.loadExpress(containerView, adWidth, adHeight);
        }

    }

    @Nullable
    @Override
    public NativeInfo loadAdStream(@NonNull ViewGroup containerView) {
        if (!isEnable) {
            return null;
        }

        //只加载一个平台，按配置的平台顺序
        List<String> platformData = jConf.getPlatformSortData();

        for (String platform : platformData) {
            if (TextUtils.equals("gdt", platform)) {
                if (nativeGdt != null && nativeGdt.isNativeAdReady()) {
                    return nativeGdt.loadAdStream(containerView);
                }
            }

            if (TextUtils.equals("nova", platform)) {
                if (nativeNova != null && nativeNova.isNativeAdReady()) {
                    return nativeNova.loadAdStream(containerView);
                }
            }
        }

        // Reached when no gdt or nova proxy is ready, so callers must handle null.
        return null;
    }
}
