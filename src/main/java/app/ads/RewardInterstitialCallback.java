/*
 * Full-screen callback for RewardInterstitialAd: a show or a failed show clears rewardedAd, which
 * makes isAdLoaded false, and starts the next load; a dismissal is only logged.
 */
package app.ads;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class RewardInterstitialCallback extends FullScreenContentCallback {
    public final RewardInterstitialAd ad;

    public RewardInterstitialCallback(RewardInterstitialAd ria) {
        this.ad=ria;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.i("ADMob_RewordInterstintialAD","onAdDismissedFullScreenContent");
    }
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.i("ADMob_RewordInterstintialAD","onAdFailedToShowFullScreenContent");
        // The ad that failed is dropped rather than shown again, and a fresh load is requested.
        ad.rewardedAd=null;
        ad.loadAd();
    }
    @Override
    public void onAdShowedFullScreenContent() {
        Log.i("ADMob_RewordInterstintialAD","onAdShowedFullScreenContent");
        ad.rewardedAd = null;
        ad.loadAd();
    }

}
