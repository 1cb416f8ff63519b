package com.tordavia.basekit.ad;

import android.content.Context;

/**
 * Callbacks of an interstitial ad request.
 */
public interface IAdListener {
    /** The ad loaded. */
    void onSuccess(AdvertisementEntity adEntity);

    /** The ad is being fetched again. */
    void onRecapture();

    /** The ad is ready to be shown in {@code context}. */
    void showAd(Context context, AdvertisementEntity adEntity);

    void onError();
}
