/*
 * A Runnable that starts another load on the rewarded interstitial it holds, so it can be posted
 * with a delay.
 */
package app.ads;

public class RewardInterstitialLoadRetry implements Runnable{
    public final RewardInterstitialAd ad;

    public RewardInterstitialLoadRetry(RewardInterstitialAd rad){
        ad = rad;
    }

    @Override
    public void run() {
        // Skips the load when an ad is already held, so a stale retry never replaces a loaded ad.
        if (!ad.isAdLoaded()) {
            ad.loadAd();
        }
    }
}
