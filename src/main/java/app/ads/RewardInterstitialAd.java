/*
 * Keeps one rewarded interstitial ad loaded for a given unit ID, using the same load, store and
 * retry cycle as RewardAd but with a 20-second retry delay. A successful load records lastLoadTime
 * and attaches a RewardInterstitialCallback. That callback clears rewardedAd and reloads after
 * each show or failed show. A failed load leaves rewardedAd as it was, so an ad loaded earlier
 * stays in place.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.ui.ad.AdHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.util.Date;

public class RewardInterstitialAd extends AdHelper {
    public RewardedInterstitialAd rewardedAd;
    public static boolean retryEnabled = true;
    public String adUnitId = "<REWARDED_INTERSTITIAL_AD_UNIT_ID>";
    public Date lastLoadTime = new Date();

    /**
     * True from a successful load until that ad is shown or fails to show.
     */
    public boolean isAdLoaded(){
        return rewardedAd != null;
    }
    public final Handler handler = new Handler();
    public long lastAttemptTime=0;
    public Runnable retryRunnable;

    public RewardInterstitialAd(Context context, String adUid){
        super(context);
        adUnitId=adUid;
        // retryRunnable must be set before loadAd runs, because a failed load posts it.
        retryRunnable = new RewardInterstitialLoadRetry(this);
        loadAd();
    }

    public void loadAd() {
        AdRequest request = new AdRequest.Builder().build();
        RewardedInterstitialAdLoadCallback rewardedAdLoadCallback = new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                rewardedAd = ad;
                lastLoadTime = new Date();
                // The null check means a null ad passed to onAdLoaded leaves rewardedAd null
                // without throwing.
                if (rewardedAd != null) {
                    rewardedAd.setFullScreenContentCallback(new RewardInterstitialCallback(RewardInterstitialAd.this));
                }
                Log.e("ADMob_RewordInterstintialAD", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.e("ADMob_RewordInterstintialAD", "onAdFailedToLoad");
                if(retryEnabled) {
                    handler.postDelayed(retryRunnable, 20000L);
                }
            }
        };

        // DEBUG chooses between the unit ID passed in and the fixed one.
        String adUid= DEBUG?adUnitId:"ca-app-pub-3940256099942544/5354046379";
        RewardedInterstitialAd.load(context, adUid, request, rewardedAdLoadCallback);
    }
}
