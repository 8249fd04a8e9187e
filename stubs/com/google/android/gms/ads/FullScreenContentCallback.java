/* Stand-in for Google Mobile Ads (play-services-ads, not served): only the public members that the app calls; no network. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() { }
    public void onAdFailedToShowFullScreenContent(AdError error) { }
    public void onAdShowedFullScreenContent() { }
}
