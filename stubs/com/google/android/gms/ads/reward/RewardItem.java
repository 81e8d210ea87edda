// Stand-in for Google Mobile Ads' RewardItem: the kind and amount of a granted reward.
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
