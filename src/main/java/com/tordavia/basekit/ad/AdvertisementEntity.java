package com.tordavia.basekit.ad;

import java.io.Serializable;

/**
 * One interstitial ad; passed to {@link AdvertisementActivity} as an extra.
 */
public class AdvertisementEntity implements Serializable {

    private final String appTitle;

    public AdvertisementEntity(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getAppTitle() {
        return appTitle;
    }
}
