/*
 * Runnable that the manager posts 20 seconds after a failed interstitial load; it loads again only
 * if no ad has arrived in the meantime.
 */
package app.ads;

public class InterstitialLoadRetry implements Runnable {
    public final InterstitialAdManager interstitial;

    public InterstitialLoadRetry(InterstitialAdManager ad) {
        this.interstitial = ad;
    }

    @Override
    public void run() {
        if(!(interstitial.ad!=null))
            interstitial.loadAd();
    }
}
