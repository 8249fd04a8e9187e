/*
 * Links one rewarded interstitial to the AdHelper listener that should react to it, so that
 * earning the reward runs the action stored in that listener.
 */
package app.ads;

import app.ui.ad.AdHelper;
import app.ui.ad.CallbackHolder;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Pairs a rewarded interstitial with the listener to notify for it: the reward runs the feature
 * that the ad dialog was opened for.
 */
public class RewardEarnedListener implements OnUserEarnedRewardListener {
    public final RewardInterstitialAd ad;
    public final AdHelper.AdListener listener;

    public RewardEarnedListener(RewardInterstitialAd ad,AdHelper.AdListener adl) {
        this.ad = ad;
        listener=adl;
    }

    /**
     * The RewardItem is ignored. The listener must be a CallbackHolder, or the cast throws
     * ClassCastException, and its action's callback runs once per reward.
     */
    @Override
    public void onUserEarnedReward(RewardItem item) {
        ((CallbackHolder) listener).action.callback.run();
    }
}
