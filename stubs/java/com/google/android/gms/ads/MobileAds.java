// Stand-in for Google AdMob's com.google.android.gms.ads.MobileAds (play-services-ads); not the library.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }

    /**
     * One rewarded video ad for the whole process.
     */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
