/*
 * Full-screen callback for RewardAd: after a show or a failed show it releases the rewarded ad and
 * starts loading the next one; a dismissal is only logged.
 */
package app.ads;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class RewardCallback extends FullScreenContentCallback{
    public final RewardAd ad;

    public RewardCallback(RewardAd rewardAd) {
        ad = rewardAd;
    }
    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("ADMob_RewordAD", "Ad was dismissed.");
    }

    /*
     * Called when fullscreen content failed to show.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.d("ADMob_RewordAD", "Ad failed to show.");
        // The failed ad is thrown away rather than shown again, and the manager requests a new
        // one.
        ad.rewardedAd = null;
        ad.loadAd();
    }
    /*
     * Called when fullscreen content is shown.
     */
    @Override
    public void onAdShowedFullScreenContent() {
        Log.d("ADMob_RewordAD", "Ad was shown.");
        ad.rewardedAd = null;
        ad.loadAd();
    }
}
