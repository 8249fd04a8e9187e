package app.ui.ad;

import android.app.Activity;
import android.view.View;

import java.util.Date;

import app.ads.RewardEarnedListener;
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
            // This is null if no AdManager exists or it has been collected; then, as with an ad
            // not loaded, nothing is shown.
            RewardInterstitialHolder holder = AdManager.getRewardInterstitialHolder();
            if (holder == null) return;
            Activity activity = action.activity;
            CallbackHolder callbackHolder = new CallbackHolder(action);
            RewardInterstitialAd rewardAd = holder.rewardInterstitialAd;
            if (rewardAd.isAdLoaded()) {
                // Without a loaded ad or load time, the ad counts as expired.
                boolean expired = true;
                if (rewardAd.rewardedAd != null && rewardAd.lastLoadTime != null) {
                    // A loaded ad is treated as stale after four hours.
                    expired = (new Date().getTime() - rewardAd.lastLoadTime.getTime()) / 1000.0F > 14400.0F;
                    if (expired) {
                        // The stale ad is dropped so it can never be shown.
                        rewardAd.rewardedAd = null;
                    }
                }
                if (expired) {
                    // Nothing is shown on this click; it only requests a new load.
                    rewardAd.loadAd();
                } else {
                    rewardAd.rewardedAd.show(activity, new RewardEarnedListener(rewardAd, callbackHolder));
                }
            }
        }
    }
}
