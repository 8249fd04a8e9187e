package app.ui.ad;

import android.content.Context;

import app.ads.RewardInterstitialAd;

/**
 * Wraps the RewardInterstitialAd that the dialog's confirm button shows.
 */
public class InterstitialHolder {
    public RewardInterstitialAd interstitialAd;

    public InterstitialHolder(Context context) {
        interstitialAd = new RewardInterstitialAd(context, "ca-app-pub-0000000000000000/0000000000");
    }
}
