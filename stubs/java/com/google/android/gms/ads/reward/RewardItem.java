// Stand-in for Google AdMob's com.google.android.gms.ads.reward.RewardItem (play-services-ads); not the library.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
