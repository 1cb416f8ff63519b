// Stand-in for Google AdMob's com.google.android.gms.ads.reward.RewardedVideoAdListener (play-services-ads); not the library.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();
}
