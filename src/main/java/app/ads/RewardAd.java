/*
 * Keeps one rewarded ad loaded for the unit ID passed in. The constructor starts a load. A
 * successful load stores the ad and attaches a RewardCallback. A failed load clears rewardedAd
 * and, if retryEnabled, posts RewardLoadRetry after 15 seconds. RewardCallback clears rewardedAd
 * and calls loadAd after each show or failed show, so a non-null rewardedAd is an ad that has not
 * yet been shown.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.ui.ad.AdHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Date;

public class RewardAd extends AdHelper {
    public RewardedAd rewardedAd;
    public static boolean retryEnabled = true;
    /**
     * The constructor overwrites this with its argument; loadAd requests it only when DEBUG is
     * true.
     */
    public String adUnitId = "<REWARDED_AD_UNIT_ID>";

    public final Handler handler = new Handler();
    public Runnable retryRunnable;

    public RewardAd(Context context,String adUid){
        super(context);
        new Date();
        adUnitId=adUid;
        // retryRunnable has to exist before the first loadAd call, because a failed load posts it.
        retryRunnable = new RewardLoadRetry(this);
        loadAd();
    }

    public void loadAd() {
        AdRequest request = new AdRequest.Builder().build();
        RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                new Date();
                rewardedAd.setFullScreenContentCallback(new RewardCallback(RewardAd.this));
                Log.d("ADMob_RewordAD", "Ad was loaded.");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d("ADMob_RewordAD", adError.getMessage());
                rewardedAd = null;
                if(retryEnabled) {
                    handler.postDelayed(retryRunnable, 15000L);
                }
            }
        };
        // DEBUG chooses between the unit ID passed in and the fixed one.
        String adUid= DEBUG?adUnitId:"ca-app-pub-3940256099942544/5224354917";
        RewardedAd.load(context, adUid, request, rewardedAdLoadCallback);
    }
}
