/*
 * Wraps an interstitial ad manager and decides whether its loaded ad may be shown, dropping and
 * reloading an ad older than four hours.
 */
package app.ui.ad;

import android.app.Activity;
import android.content.Context;

import java.util.Date;

import app.ads.InterstitialAdManager;

public class InterstitialController {
    public InterstitialAdManager interstitialAd;

    public InterstitialController(Context context) {
        interstitialAd = new InterstitialAdManager(context);
    }

    public boolean showAd(Activity activity, AdHelper.AdCallback listener) {
        boolean ret = false;
        if (interstitialAd.ad != null) {
            boolean expired;
            if (interstitialAd.lastLoadTime == null) {
                expired = true;
            } else {
                // A loaded ad is treated as stale after four hours.
                expired = (new Date().getTime() - interstitialAd.lastLoadTime.getTime()) / 1000.0F > 14400.0F;
                // For example, an ad loaded five hours ago gives 18000 seconds, above 14400, so it
                // is dropped and a new load begins.
                if (expired) {
                    interstitialAd.ad = null;
                    interstitialAd.loadAd();
                }
            }
            // Shows only while the timedOut flag is set and then clears it, so the next show waits
            // until it is set again.
            if (!expired && interstitialAd.timedOut) {
                interstitialAd.listener = listener;
                interstitialAd.ad.show(activity);
                interstitialAd.timedOut = false;
                ret = true;
            }
        }
        return ret;
    }
}
