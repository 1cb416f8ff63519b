package com.ixdetro.adsdk.config;

/**
 * What a click on a nova app ad does (see NovaInfo.checkDownloadPolicy): ALWAYS_SHOW asks first,
 * AUTO_DOWNLOAD downloads at once, DEFAULT downloads at once on Wi-Fi and asks otherwise.
 */
public enum JDownloadPolicy {
    POLICY_ALWAYS_SHOW,
    POLICY_AUTO_DOWNLOAD,
    POLICY_DEFAULT
}
