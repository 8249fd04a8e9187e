package app.ads;

import app.ui.ad.AdHelper;

import g.e.b.a.a.n;

/**
 * Pairs a rewarded interstitial with the listener to notify for it.
 */
public class RewardAdHolder implements n {
    public final RewardInterstitialAd ad;
    public final AdHelper.AdListener listener;

    public RewardAdHolder(RewardInterstitialAd ad,AdHelper.AdListener adl) {
        this.ad = ad;
        listener=adl;
    }

}
