package com.ixdetro.adsdk;

import android.text.TextUtils;

import com.ixdetro.adsdk.config.JDownloadPolicy;

/**
 * SDK-wide settings read from the server config.
 */
public final class JAdConf {

    private JAdConf() {
    }

    /**
     * Config "download_policy_android": "always_show" or "auto_download"; anything else, or no
     * value, is the default policy.
     */
    public static JDownloadPolicy getDownloadPolicy() {
        String policy = JAdSDK.get().getConfig().get("download_policy_android");
        if (TextUtils.equals("always_show", policy)) {
            return JDownloadPolicy.POLICY_ALWAYS_SHOW;
        }
        if (TextUtils.equals("auto_download", policy)) {
            return JDownloadPolicy.POLICY_AUTO_DOWNLOAD;
        }
        return JDownloadPolicy.POLICY_DEFAULT;
    }
}
