/*
 * Builds one RewardInterstitialAd for the given Context at construction and exposes it through a
 * public field for direct use.
 */
package app.ui.ad;

import android.content.Context;

import app.ads.RewardInterstitialAd;

/**
 * Wraps the RewardInterstitialAd that the dialog's confirm button shows.
 */
public class RewardInterstitialHolder {
    public RewardInterstitialAd rewardInterstitialAd;

    public RewardInterstitialHolder(Context context) {
        rewardInterstitialAd = new RewardInterstitialAd(context, "ca-app-pub-0000000000000000/0000000000");
    }
}
