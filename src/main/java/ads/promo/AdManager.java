/*
 * Shows interstitial, banner and rewarded video ads from the Google Mobile Ads SDK through static
 * methods that create single shared ad objects lazily and reuse them. The first call to
 * showInterstitial or showRewardedAd only creates the ad and starts loading it. A later call shows
 * the ad if a load has finished, and otherwise requests another load. Closing either full-screen
 * ad starts loading the next one, so one is usually ready for the following call. Rewards go to
 * whichever callback was passed most recently.
 */
package ads.promo;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.stickers.StickerFragment;
import com.womenfashion.photosuit.R;

public class AdManager {

    /**
     * Held statically once created, so it stays bound to the Context passed on that first call.
     */
    private static com.google.android.gms.ads.InterstitialAd interstitial;
    private static com.google.android.gms.ads.reward.RewardedVideoAd rewardedVideo;

    public static void showInterstitial(final Context context, String msg) {
        // On the first call the ad is built and loading starts, but nothing is shown; it only
        // appears on a later call once isLoaded() is true.
        if (interstitial == null) {
            interstitial = new com.google.android.gms.ads.InterstitialAd(context);
            String adID = context.getResources().getString(R.string.admob_interstitial_id);
            interstitial.setAdUnitId(adID);
            interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // A shown interstitial cannot be shown again, so closing it starts a fresh
                    // load for the next call.
                    interstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                }
            });
            interstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        } else {
            if (interstitial.isLoaded()) {
                interstitial.show();
            } else {
                // Still loading, or an earlier load failed: another load is requested and nothing
                // is shown this time.
                interstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }
        }
    }


    /**
     * Child 0 of the container must be an AdView, or the cast throws ClassCastException; a null
     * container does nothing.
     */
    public static void showBanner(final Context context, final LinearLayout adContainer) {


        // When a second child exists, it is hidden before the banner in child 0 loads.
        if (adContainer != null && adContainer.getChildCount() > 1) {
            (adContainer.getChildAt(1)).setVisibility(View.GONE);
            loadBannerView((com.google.android.gms.ads.AdView) adContainer.getChildAt(0));
            return;
        }

        if (adContainer != null) {
            loadBannerView((com.google.android.gms.ads.AdView) adContainer.getChildAt(0));
        }

    }

    private static void loadBannerView(com.google.android.gms.ads.AdView adView) {
        adView.setVisibility(View.VISIBLE);
        adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }


    /**
     * Overwritten on every showRewardedAd call, null included, so onRewarded reaches only the
     * latest caller's callback.
     */
    private static StickerFragment.RewardCallback rewardCallback;

    private static void loadRewardedAd(Activity activity) {
        // Requires rewardedVideo to have been created already by showRewardedAd.
        rewardedVideo.loadAd(activity.getString(R.string.admob_rewardedId), new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    /**
     * A null callback only preloads and never shows; a non-null callback shows the ad if it is
     * loaded, and otherwise loads it.
     */
    public static void showRewardedAd(final Activity activity, final StickerFragment.RewardCallback callback) {
        rewardCallback = callback;
        if (rewardedVideo == null) {
            rewardedVideo = com.google.android.gms.ads.MobileAds.getRewardedVideoAdInstance(activity);
            rewardedVideo.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {

                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // Reloads using the activity captured when the listener was created, which is
                    // the one passed on the first call.
                    loadRewardedAd(activity);
                }

                @Override
                public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
                    if (rewardCallback != null) {
                        rewardCallback.onRewarded();
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {

                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });
            loadRewardedAd(activity);
        } else {
            if (callback == null) {
                if (!rewardedVideo.isLoaded()) {
                    loadRewardedAd(activity);
                }
            } else {
                if (rewardedVideo.isLoaded()) {
                    rewardedVideo.show();

                } else {
                    loadRewardedAd(activity);
                }
            }
        }

    }


}
