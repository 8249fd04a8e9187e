/*
 * Single-method callback through which a caller resumes its own flow after the ad step.
 */
package app.ui.ad;

/**
 * What runs after the interstitial that AppHelpers.showInterstitialThen may show: at once when no ad is shown, otherwise when
 * the ad is dismissed.
 */
public interface AfterAdCallback {
    void onComplete();
}
