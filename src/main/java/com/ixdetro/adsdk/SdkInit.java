package com.ixdetro.adsdk;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.net.HttpCallbackStringListener;
import com.ixdetro.adsdk.net.HttpUtils;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JSPUtils;
import com.ixdetro.adsdk.utils.JUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The server config: a flat JSON object of string keys and values from
 * {@code <HOST>/adsdk/config?pkg=<package>}. The last one received is kept in JSPUtils, so a start
 * uses it at once while the new one loads; each new one sets the ad slots up again.
 * <p>
 * Slot keys, for slot = splash, native, interstitial: {@code enable_ad_<slot>_android} ("true"
 * turns the slot on), {@code pos_ad_<slot>_android} (platforms in order, comma separated:
 * gdt, gdt_express, nova, admob), {@code pos_ad_<slot>_id_android} (the slot's id at the ad
 * network); {@code gdt_app_id_android} and {@code admob_app_id_android} (app ids).
 */
public final class SdkInit {

    public static final String HOST = "http://adsdk.example";

    private static final String KEY_SERVER_INFO = "key_sdk_server_info";

    private static final SdkInit instance = new SdkInit();

    @NonNull
    private HashMap<String, String> serverInfo = new HashMap<>();

    private SdkInit() {
    }

    public static SdkInit get() {
        return instance;
    }

    /**
     * The nova ads of one position ("splash", "infolist", "interrecommend"): a JSON array of
     * NovaInfo.
     */
    public static String novaUrl(String position) {
        return HOST + "/adsdk/nova?pkg=" + JUtils.getApp().getPackageName() + "&position=" + position;
    }

    public void loadConfig() {
        HashMap<String, String> stored = parse(JSPUtils.getString(KEY_SERVER_INFO, ""));
        serverInfo = stored == null ? new HashMap<String, String>() : stored;

        String url = HOST + "/adsdk/config?pkg=" + JUtils.getApp().getPackageName();
        HttpUtils.getInstance().doGet(JUtils.getApp(), url, new HttpCallbackStringListener() {
            @Override
            public void onFinish(@NonNull String response) {
                HashMap<String, String> config = parse(response);
                if (config == null) {
                    JLog.w("广告配置解析失败:" + response);
                    return;
                }
                JSPUtils.putString(KEY_SERVER_INFO, response);
                serverInfo = config;
                setUpAfterLoadServerInfo();
            }

            @Override
            public void onError(@NonNull Exception e) {
                JLog.w("广告配置加载失败:" + e);
            }
        });
    }

    public void setUpAfterLoadServerInfo() {
        String gdtAppId = serverInfo.get("gdt_app_id_android");
        AdSplash.get().init(slot("splash", gdtAppId));
        AdNative.get().init(slot("native", gdtAppId));
        AdInterstitial.get().init(slot("interstitial", serverInfo.get("admob_app_id_android")));
    }

    private JConf slot(String slot, String appId) {
        List<String> platforms = new ArrayList<>();
        String sort = serverInfo.get("pos_ad_" + slot + "_android");
        if (!TextUtils.isEmpty(sort)) {
            for (String platform : sort.split(",")) {
                if (!TextUtils.isEmpty(platform.trim())) {
                    platforms.add(platform.trim());
                }
            }
        }
        return JConf.newBuilder()
                .setEnable(TextUtils.equals("true", serverInfo.get("enable_ad_" + slot + "_android")))
                .setPlatformSortData(platforms)
                .setAppId(appId)
                .setPosId(serverInfo.get("pos_ad_" + slot + "_id_android"))
                .build();
    }

    @NonNull
    public HashMap<String, String> getServerInfo() {
        return serverInfo;
    }

    /**
     * Null when the text is no JSON object; an empty map for empty text.
     */
    private static HashMap<String, String> parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        try {
            HashMap<String, String> map = new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
            }.getType());
            return map == null ? new HashMap<String, String>() : map;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
