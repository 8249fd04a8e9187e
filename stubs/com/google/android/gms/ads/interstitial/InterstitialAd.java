/* Stand-in for Google Mobile Ads (play-services-ads, not served): only the public members that the app calls; no network. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFullScreenAd;

public abstract class InterstitialAd extends StandInFullScreenAd {
    /**
     * Always succeeds, ignoring its arguments; the SDK can report onAdFailedToLoad.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        deliver(callback, new InterstitialAd() { });
    }

    public void show(Activity activity) {
        present(activity, null);
    }
}
