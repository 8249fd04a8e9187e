package app.ui.ad;

import android.app.Activity;
import android.view.View;

import java.util.Date;

import app.ui.ad.units.RewardEarnedListener;
import app.ads.RewardInterstitialAd;

public class ShowAdClickListener implements View.OnClickListener {

    public final AdDialog dialog;

    public ShowAdClickListener(AdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.listener != null) {
            final DialogAction action = ((DialogAction) dialog.listener);
            // This is null if no AdManager exists or it has been collected.
            InterstitialHolder holder = AdManager.getOpenAdHolder();
            Activity activity = action.activity;
            CallbackHolder callbackHolder = new CallbackHolder(action);
            RewardInterstitialAd rewardAd = holder.interstitialAd;
            if (rewardAd.canShow()) {
                // Without a loaded ad or load time, the ad counts as expired.
                boolean expired = true;
                if (rewardAd.ad != null && rewardAd.loadTime != null) {
                    // A loaded ad is treated as stale after four hours.
                    expired = (new Date().getTime() - rewardAd.loadTime.getTime()) / 1000.0F > 14400.0F;
                    if (expired) {
                        // The stale ad is dropped so it can never be shown.
                        rewardAd.ad = null;
                    }
                }
                if (expired) {
                    // Nothing is shown on this click; it only requests a new load.
                    rewardAd.loadAd();
                } else {
                    rewardAd.ad.b(activity, new RewardEarnedListener(rewardAd, callbackHolder));
                }
            }
        }
    }
}
