// Stand-in for Google Mobile Ads' RewardedVideoAd: it never loads and never grants a reward by
// itself; a test delivers a reward with deliverReward.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;

    /** Made by MobileAds.getRewardedVideoAdInstance. */
    public RewardedVideoAd() {
    }

    public void loadAd(String adUnitId, AdRequest request) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    /** Does nothing: there is never a loaded ad to show. */
    public void show() {
    }

    /**
     * Test hook: passes the reward to the current listener's onRewarded, on the calling thread.
     * Nothing in the stand-in calls it.
     */
    public void deliverReward(RewardItem item) {
        if (listener != null) {
            listener.onRewarded(item);
        }
    }
}
