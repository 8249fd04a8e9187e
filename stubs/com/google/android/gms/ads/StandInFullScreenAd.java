/* Stand-in for Google Mobile Ads (play-services-ads, not served): only the public members that the app calls; no network. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Not an SDK class: what the stand-in's full-screen ads share. A load always succeeds and is
 * reported later on the main looper. An ad shows as a blank full-screen dialog that the user closes
 * with a tap or Back: shown is reported when it appears; on closing, the reward (rewarded kinds),
 * then dismissed.
 */
public abstract class StandInFullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected static <AdT> void deliver(final AdLoadCallback<AdT> loadCallback, final AdT ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(ad);
            }
        });
    }

    protected void present(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        final FullScreenContentCallback cb = callback;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View blank = new View(activity);
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(blank);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (cb != null) cb.onAdShowedFullScreenContent();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Rewards on every close, however early; the SDK reports a reward only once the
                // user has earned it.
                if (rewardListener != null) rewardListener.onUserEarnedReward(new RewardItem() { });
                if (cb != null) cb.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
    }
}
