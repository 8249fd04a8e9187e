package app.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.ui.ad.AdHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import g.e.b.a.a.x.a.u;
import g.e.b.a.g.a.hv;
import g.e.b.a.g.a.ke0;
import g.e.b.a.g.a.ot;
import g.e.b.a.g.a.wt;
import g.e.b.a.g.a.ya0;
import g.e.b.a.g.a.yd0;

import java.util.Date;

/**
 * Keeps one rewarded ad ready. It reloads after each show or show failure, and 15 seconds after a
 * failed load while retryEnabled is true.
 */
public class RewardAd extends AdHelper {
    public RewardedAd rewardedAd;
    public static boolean retryEnabled = true;
    public String adUnitId = "<REWARDED_AD_UNIT_ID>";

    /**
     * Bound to the constructing thread's looper, so retries run there. loadAd checks for the main
     * thread.
     */
    public final Handler handler = new Handler();
    public Runnable retryRunnable;

    public RewardAd(Context context,String adUid){
        super(context);
        new Date();
        adUnitId=adUid;
        // Must exist before loadAd, because the failure callback posts it.
        retryRunnable = new RewardLoadRetry(this);
        loadAd();
    }

    public void loadAd() {
        AdRequest request = new AdRequest(new AdRequest.Builder());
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
                Log.d("ADMob_RewordAD", adError.b);
                // Cleared so RewardLoadRetry reloads instead of skipping.
                rewardedAd = null;
                if(retryEnabled) {
                    handler.postDelayed(retryRunnable, 15000L);
                }
            }
        };
        String adUid= DEBUG?adUnitId:"ca-app-pub-3940256099942544/5224354917";
        // Validate arguments, then load on a background executor when both settings allow it, otherwise directly.
        e.c0.a.k(context, "Context cannot be null.");
        e.c0.a.k(adUid, "AdUnitId cannot be null.");
        e.c0.a.k(request, "AdRequest cannot be null.");
        e.c0.a.k(rewardedAdLoadCallback, "LoadCallback cannot be null.");
        e.c0.a.g("#008 Must be called on the main UI thread.");
        wt.c(context);
        if ((Boolean) hv.i.e()) {
            ot setting = wt.I7;
            if ((Boolean) u.d.c.a(setting)) {
                // Returns so the ad is requested only once, never also on the path below.
                yd0.b.execute(new g.e.b.a.a.d0.c(context, adUid, request, rewardedAdLoadCallback));
                return;
            }
        }
        ke0.b("Loading on UI thread");
        new ya0(context, adUid).b(request.a, rewardedAdLoadCallback);
    }
}
