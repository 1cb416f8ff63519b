package com.ixdetro.adsdk.config;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The settings of one ad slot (splash, native or interstitial): whether it is on, the platforms
 * to try in order ("gdt", "gdt_express", "nova", "admob") and the slot's ids at the ad network.
 * The default is off with no platform.
 */
public final class JConf {

    private final boolean enable;
    private final List<String> platformSortData;
    private final String appId;
    private final String posId;

    private JConf(Builder builder) {
        this.enable = builder.enable;
        this.platformSortData = Collections.unmodifiableList(new ArrayList<>(builder.platformSortData));
        this.appId = builder.appId;
        this.posId = builder.posId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isEnable() {
        return enable;
    }

    @NonNull
    public List<String> getPlatformSortData() {
        return platformSortData;
    }

    @NonNull
    public String getAppId() {
        return appId;
    }

    @NonNull
    public String getPosId() {
        return posId;
    }

    public static final class Builder {
        private boolean enable;
        private List<String> platformSortData = new ArrayList<>();
        private String appId = "";
        private String posId = "";

        private Builder() {
        }

        public Builder setEnable(boolean enable) {
            this.enable = enable;
            return this;
        }

        public Builder setPlatformSortData(@NonNull List<String> platformSortData) {
            this.platformSortData = platformSortData;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId == null ? "" : appId;
            return this;
        }

        public Builder setPosId(String posId) {
            this.posId = posId == null ? "" : posId;
            return this;
        }

        public JConf build() {
            return new JConf(this);
        }
    }
}
