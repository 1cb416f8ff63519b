/*
 * Keeps a queue of GDT ad data filled by NativeAD callbacks: init clears it and requests a batch,
 * and every draw takes the head of the queue, so each ad is shown once. loadAd and loadSmallAd
 * build their views in code, either full with a big image or small as an icon row. Each puts its
 * view in the container as the only child and reports the exposure. loadExpress draws nothing and
 * isNativeExpressReady is false. A new batch is requested by the draw that empties the queue.
 */
package com.ixdetro.adsdk.proxyimpl;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.adsdk.bean.NativeInfo;
import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.loader.ImageHelper;
import com.ixdetro.adsdk.proxy.INativeProxy;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JUtils;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.List;

/**
 * GDT native ads: init loads a batch; each load draws the next one of the batch into the
 * container and reports its impression; a tap reports the click to GDT. A used-up batch is
 * loaded again.
 */
public final class ProxyGdtNative implements INativeProxy {

    /**
     * Batch size requested from GDT per load; a batch of five serves five draws before the next
     * request.
     */
    private static final int AD_COUNT = 5;

    private static final ProxyGdtNative instance = new ProxyGdtNative();

    private NativeAD nativeAD;
    /**
     * Shared by the load callback, which appends, and nextAd, which takes from the front.
     */
    private final List<NativeADDataRef> ads = new ArrayList<>();

    private ProxyGdtNative() {
    }

    public static ProxyGdtNative get() {
        return instance;
    }

    @Override
    public void init(JConf jConf) {
        // Cleared before the new NativeAD is made, so ads queued under the previous config are not
        // drawn after init runs again.
        ads.clear();
        nativeAD = new NativeAD(JUtils.getApp(), jConf.getAppId(), jConf.getPosId(), new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                ads.addAll(list);
            }

            @Override
            public void onNoAD(int errorCode) {
                // Nothing retries here: nextAd requests only when it takes the last ad, so if an
                // empty queue gets no fill, draws do nothing until init runs again.
                JLog.w("广点通原生广告无填充:" + errorCode);
            }
        });
        nativeAD.loadAD(AD_COUNT);
    }

    @Override
    public boolean isNativeAdReady() {
        return !ads.isEmpty();
    }

    @Override
    public boolean isNativeExpressReady() {
        return false;
    }

    @Nullable
    private NativeADDataRef nextAd() {
        if (ads.isEmpty()) {
            return null;
        }
        // Taking the last ad starts the next batch at once; for example, with five loaded, the
        // fifth draw requests five more, which arrive by callback, so a draw right after may still
        // find the queue empty.
        NativeADDataRef ad = ads.remove(0);
        if (ads.isEmpty() && nativeAD != null) {
            nativeAD.loadAD(AD_COUNT);
        }
        return ad;
    }

    @Override
    public void loadAd(@NonNull ViewGroup containerView) {
        NativeADDataRef ad = nextAd();
        if (ad == null) {
            return;
        }
        Context context = containerView.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The big image sits above the same row that loadSmallAd shows on its own.
        root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ProxyNovaNative.dp(context, 160)));
        ImageHelper.loadImage(image, ad.getImgUrl());
        root.addView(row(context, ad));
        show(containerView, ad, root);
    }

    @Override
    public void loadSmallAd(@NonNull ViewGroup containerView) {
        NativeADDataRef ad = nextAd();
        if (ad != null) {
            show(containerView, ad, row(containerView.getContext(), ad));
        }
    }

    @Override
    public void loadExpress(@NonNull ViewGroup containerView, int adWidth, int adHeight) {
    }

    /**
     * GDT's data is no NativeInfo: the ad is drawn and null is returned.
     */
    @Nullable
    @Override
    public NativeInfo loadAdStream(@NonNull ViewGroup containerView) {
        loadAd(containerView);
        return null;
    }

    private static void show(ViewGroup container, final NativeADDataRef ad, View adView) {
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps go to GDT's own click handling, together with the tapped view.
                ad.onClicked(v);
            }
        });
        // Any earlier ad in the container is removed, so repeated loads replace each other rather
        // than stack.
        container.removeAllViews();
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The exposure is reported only after the view is in the container.
        ad.onExposured(adView);
    }

    private static View row(Context context, NativeADDataRef ad) {
        int padding = ProxyNovaNative.dp(context, 8);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(context);
        row.addView(icon, new LinearLayout.LayoutParams(ProxyNovaNative.dp(context, 40), ProxyNovaNative.dp(context, 40)));
        ImageHelper.loadImage(icon, ad.getIconUrl());
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        TextView title = new TextView(context);
        title.setText(ad.getTitle());
        title.setTextColor(Color.BLACK);
        texts.addView(title);
        TextView desc = new TextView(context);
        desc.setText(ad.getDesc());
        desc.setTextColor(Color.GRAY);
        texts.addView(desc);
        // Zero width with weight 1 lets the text column take the space left beside the fixed-size
        // icon.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }
}
