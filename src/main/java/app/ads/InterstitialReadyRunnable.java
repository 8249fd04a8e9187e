/*
 * Runnable that sets the manager's timedOut flag; the manager posts it 60 seconds after
 * construction and InterstitialCallback posts it 60 seconds after each dismissal.
 */
package app.ads;

public class InterstitialReadyRunnable implements Runnable {
    public final InterstitialAdManager interstitial;

    public InterstitialReadyRunnable(InterstitialAdManager ad) {
        interstitial = ad;
    }

    @Override
    public void run() {
        interstitial.timedOut = true;
    };
}
