/*
 * Acts as the single public entry point of the SDK and forwards each call to the matching
 * singleton. Interstitials go to AdInterstitial, native ads to AdNative and splash ads to
 * AdSplash, with recommendations, the rating prompt and update checks handled alongside.
 * initialize sets up JSPUtils and JUtils with the application context and sets the image loader,
 * then asks SdkInit to load its config. getConfig exposes SdkInit's server key-value map, which
 * both the interstitial cooldown and the rating prompt read.
 */
package com.ixdetro.adsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixdetro.adsdk.bean.NativeInfo;
import com.ixdetro.adsdk.listener.OnInterRecommendListener;
import com.ixdetro.adsdk.listener.OnInterstitialListener;
import com.ixdetro.adsdk.listener.OnSplashListener;
import com.ixdetro.adsdk.loader.ILoaderProxy;
import com.ixdetro.adsdk.loader.ImageHelper;
import com.ixdetro.adsdk.rate.AppRate;
import com.ixdetro.adsdk.rate.OnRateListener;
import com.ixdetro.adsdk.update.UpdateUtils;
import com.ixdetro.adsdk.utils.JSPUtils;
import com.ixdetro.adsdk.utils.JUtils;

import java.util.HashMap;

/**
 * 作为各sdk对外调用的窗口
 */
public class JAdSDK {

    private static JAdSDK instance = new JAdSDK();

    private JAdSDK() {
    }

    public static JAdSDK get() {
        return instance;
    }


    public void loadInterRecommend(@NonNull FragmentActivity activity, @Nullable OnInterRecommendListener listener) {
        AdInterRecommend.get().loadInterRecommend(activity, listener);
    }

    /**
     * 按间隔配置显示插屏
     *
     * @param listener
     */
    public void showInterstitial(@Nullable OnInterstitialListener listener) {
        // Same as the two-argument form with isForce false, so the configured cooldown applies.
        AdInterstitial.get().showInterstitial(listener);
    }

    /**
     * 控制插屏显示
     *
     * @param listener
     * @param isForce  true 强制显示插屏，
     *                 false 距上次显示超过配置的间隔时间才会显示插屏
     */
    public void showInterstitial(@Nullable OnInterstitialListener listener, boolean isForce) {
        AdInterstitial.get().showInterstitial(listener, isForce);
    }

    //判断native广告是否加载成功 gdt、nova 任一加载好即可用
    public boolean isNativeAdReady() {
        return AdNative.get().isNativeAdReady();
    }

    public boolean isNativeExpressReady() {
        return AdNative.get().isNativeExpressReady();
    }

    //加载native广告
    public void loadAd(@NonNull ViewGroup containerView) {
        AdNative.get().loadAd(containerView);
    }

    //加载小图native广告
    public void loadSmallAd(@NonNull ViewGroup containerView) {
        AdNative.get().loadSmallAd(containerView);
    }

    //加载native信息流模板广告
    @Nullable
    public NativeInfo loadAdStream(@NonNull ViewGroup containerView) {
        // Returns null when ads are disabled or no gdt or nova provider is ready.
        return AdNative.get().loadAdStream(containerView);
    }

    //加载native固定尺寸广告
    public void loadExpress(@NonNull ViewGroup containerView, int adWidth, int adHeight) {
        // Ignores the platform order and always goes to the GDT express proxy.
        AdNative.get().loadExpress(containerView, adWidth, adHeight);
    }


    //按配置的平台顺序先加载广点通或自营开屏，失败的话再加载另一个
    public void loadSplash(@NonNull Activity activity, @NonNull ViewGroup adContainer, @Nullable OnSplashListener splashListener) {
        // If nothing is ready, the listener's onAdFail is called straight away.
        AdSplash.get().loadSplash(activity, adContainer, splashListener);
    }


    public void handleOnRate(@NonNull Context context, @Nullable OnRateListener onRateListener) {

        // All four keys are optional. A missing or empty text falls back to the Chinese default
        // set below.
        HashMap<String, String> serverInfo = getConfig();
        String rate_confirm_text_android = serverInfo.get("rate_confirm_text_android");
        String rate_cancel_text_android = serverInfo.get("rate_cancel_text_android");
        String rate_message_android = serverInfo.get("rate_message_android");
        String enable_rate_android = serverInfo.get("enable_rate_android");

        // Only the exact string "true" enables rating. Null, "TRUE" or "1" leave it disabled.
        boolean isEnabled = TextUtils.equals(String.valueOf(true), enable_rate_android);

        if (TextUtils.isEmpty(rate_cancel_text_android)) {
            rate_cancel_text_android = "下次再说";
        }

        if (TextUtils.isEmpty(rate_confirm_text_android)) {
            rate_confirm_text_android = "去评价";
        }

        if (TextUtils.isEmpty(rate_message_android)) {
            rate_message_android = "喜欢就去市场好评支持一下吧";
        }

        AppRate appRate = AppRate.getInstance()
                .setButtonClickListener((index) -> {

                })
                .setCancelMessage(rate_cancel_text_android)
                .setMessage(rate_message_android)
                .setPlayStoreMessage(rate_confirm_text_android)
                .setAppPackage(context.getPackageName())
                .setRateEnable(isEnabled);

        // Either the dialog is shown or the listener's handleAfter runs, never both. When the
        // dialog is shown, this method does not call the listener.
        if (appRate.shouldShowDialog(context)) {
            appRate.showDialog(context);
        } else if (onRateListener != null) {
            onRateListener.handleAfter();
        }

    }


    public void initialize(Application application, @NonNull ILoaderProxy iLoadProxy) {
        // Only the application context is handed on, so the helpers get a context that is not tied
        // to any single activity.
        Context context = application.getApplicationContext();
        // Runs before SdkInit and before any ad call that reads preferences, such as the
        // interstitial cooldown timestamp.
        JSPUtils.init(context);
        JUtils.init(context);

        // The image loader is set before the config is loaded.
        ImageHelper.setImageLoader(iLoadProxy);
        //启动配置 广点通，自营
        SdkInit.get().loadConfig();

        // Called as soon as loadConfig returns, always in this order.
        SdkInit.get().setUpAfterLoadServerInfo();

    }

    @NonNull
    public HashMap<String, String> getConfig() {
        // Marked non-null. showInterstitial and handleOnRate call get on the map without checking
        // it for null.
        return SdkInit.get().getServerInfo();
    }

    public void checkUpdate(Context context, boolean isManuallyCheck) {
        // isManuallyCheck is passed to UpdateUtils unchanged.
        UpdateUtils.checkUpdate(context, isManuallyCheck);
    }

}
