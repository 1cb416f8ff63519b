/*
 * The contract each native network follows: after init it draws an ad into a given container as a
 * full, small or express layout, or through loadAdStream, which may hand the ad back as a
 * NativeInfo.
 */
package com.ixdetro.adsdk.proxy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ixdetro.adsdk.bean.NativeInfo;
import com.ixdetro.adsdk.config.JConf;

public interface INativeProxy {
    void init(JConf jConf);

    boolean isNativeAdReady();

    boolean isNativeExpressReady();

    void loadAd(@NonNull ViewGroup containerView);

    void loadSmallAd(@NonNull ViewGroup containerView);

    void loadExpress(@NonNull ViewGroup containerView, int adWidth, int adHeight);

    @Nullable
    NativeInfo loadAdStream(@NonNull ViewGroup containerView);
}
