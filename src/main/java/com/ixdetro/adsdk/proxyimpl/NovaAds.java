/*
 * Fetches the JSON array for a position from SdkInit.novaUrl, parses it with Gson, and keeps each
 * ad that belongs to that position and passes canShow. Both a received answer and a failed request
 * end in one onLoaded call on the main thread.
 */
package com.ixdetro.adsdk.proxyimpl;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdetro.adsdk.SdkInit;
import com.ixdetro.adsdk.bean.NovaInfo;
import com.ixdetro.adsdk.net.HttpCallbackStringListener;
import com.ixdetro.adsdk.net.HttpUtils;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the self-run ads of one position and keeps those that may still be shown today.
 */
public final class NovaAds {

    /**
     * These values go into the url's position parameter and choose which flag isFor checks.
     */
    public static final String SPLASH = "splash";
    public static final String NATIVE = "infolist";
    public static final String INTER_RECOMMEND = "interrecommend";

    public interface Callback {
        /**
         * On the main thread; an empty list when none may be shown or the request failed.
         */
        void onLoaded(@NonNull List<NovaInfo> ads);
    }

    private NovaAds() {
    }

    public static void load(final String position, final Callback callback) {
        HttpUtils.getInstance().doGet(JUtils.getApp(), SdkInit.novaUrl(position), new HttpCallbackStringListener() {
            @Override
            public void onFinish(@NonNull String response) {
                List<NovaInfo> ads = new ArrayList<>();
                try {
                    List<NovaInfo> all = new Gson().fromJson(response, new TypeToken<List<NovaInfo>>() {
                    }.getType());
                    if (all != null) {
                        for (NovaInfo info : all) {
                            // Called on every parsed ad before the filter, so the limit checks in
                            // canShow run after it.
                            info.setLocalViewAndClick();
                            if (isFor(info, position) && canShow(info)) {
                                ads.add(info);
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    // A throw while handling one ad keeps the ads gathered so far; an array that
                    // fails to parse yields an empty list.
                    JLog.w("自营广告解析失败:" + e);
                }
                callback.onLoaded(ads);
            }

            @Override
            public void onError(@NonNull Exception e) {
                JLog.w("自营广告加载失败:" + e);
                callback.onLoaded(new ArrayList<NovaInfo>());
            }
        });
    }

    private static boolean isFor(NovaInfo info, String position) {
        switch (position) {
            case SPLASH:
                return info.isSplash();
            case NATIVE:
                return info.isNative();
            default:
                // Any position other than the two above, not just INTER_RECOMMEND, is checked as a
                // recommend ad.
                return info.isRecommend();
        }
    }

    /**
     * Today's view and click limits not reached, and the advertised app not installed.
     */
    public static boolean canShow(NovaInfo info) {
        return !info.isViewOver() && !info.isClickOver() && !info.isInstalled();
    }
}
