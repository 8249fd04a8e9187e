/*
 * Reacts to the interstitial's full-screen events by changing the shared state of the
 * InterstitialAdManager it holds. A shown ad is dropped and a new load starts. Repeated show
 * failures force a reload. A dismissal notifies the listener and restarts the 60-second timeout.
 */
package app.ads;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialCallback extends FullScreenContentCallback {
    public final InterstitialAdManager interstitial;

    public InterstitialCallback(InterstitialAdManager ad) {
        interstitial=ad;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("TAG", "The ad was dismissed.");
        if(interstitial.listener!=null)
            interstitial.listener.onDismiss();
        // Removing the pending timeout before posting it again keeps a single timer, so the 60
        // seconds count from this dismissal.
        interstitial.handler.removeCallbacks(interstitial.timeoutRunnable);
        interstitial.handler.postDelayed(interstitial.timeoutRunnable, 60000L);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.d("TAG", "The ad failed to show.");
        // Pre-increment: the same ad is kept through three failures and replaced on the fourth
        // (failCount 4); the count starts again for the replacement.
        if(++interstitial.failCount>3) {
            interstitial.failCount = 0;
            interstitial.ad = null;
            interstitial.loadAd();
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {
        Log.d("TAG", "The ad was shown.");
        // The ad that was shown is released and a fresh load starts at once; failCount starts at
        // zero for the next ad.
        interstitial.failCount=0;
        interstitial.ad = null;
        interstitial.loadAd();
    }


}
