/*
 * Keeps one interstitial ad preloaded and tracks whether it can be shown. The constructor starts a
 * load and posts a 60-second timer that sets timedOut. A successful load stores the ad and
 * attaches an InterstitialCallback. A failed load clears the ad and may post a reload after 20
 * seconds. The public fields ad, failCount, handler and the two runnables are shared with
 * InterstitialCallback, InterstitialLoadRetry and InterstitialReadyRunnable. The constructor
 * creates handler before calling loadAd, because a failed load posts to it.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.ui.ad.AdHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Date;

public class InterstitialAdManager extends AdHelper {
    /**
     * Set to true by InterstitialReadyRunnable 60 seconds after construction and after each
     * dismissal; nothing in this class sets it back to false.
     */
    public boolean timedOut = false;
    public AdCallback listener;
    public static boolean retryEnabled = true;
    /**
     * Counts the show failures of the current ad; InterstitialCallback resets it after a show or a
     * forced reload.
     */
    public int failCount=0;

    public InterstitialAd ad=null;

    public Date lastLoadTime = new Date();

    public Runnable timeoutRunnable = new InterstitialReadyRunnable(this);
    public Runnable retryRunnable = new InterstitialLoadRetry(this);

    public Handler handler;

    public InterstitialAdManager(Context context){
        super(context);
        // A Handler built this way uses the constructing thread's Looper, so the timeout and retry
        // runnables run on that thread.
        handler= new Handler();
        loadAd();
        handler.postDelayed(timeoutRunnable, 60000L);
    }

    public void loadAd(){
        AdRequest request = new AdRequest.Builder().build();

        InterstitialAdLoadCallback il= new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                ad = interstitialAd;
                lastLoadTime = new Date();
                ad.setFullScreenContentCallback(new InterstitialCallback(InterstitialAdManager.this));
                Log.i("ADMob_Interstitial", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.i("ADMob_Interstitial", adError.getMessage());
                ad = null;
                // retryEnabled is static, so switching it off stops retries for every instance;
                // the retry itself reloads only while ad is still null.
                if(retryEnabled)
                    handler.postDelayed(retryRunnable, 20000L);
            }
        };
        // DEBUG chooses which of the two ad unit IDs is requested.
        String adUnitId= DEBUG?"<INTERSTITIAL_AD_UNIT_ID>" : "ca-app-pub-3940256099942544/1033173712";
        InterstitialAd.load(context, adUnitId, request, il);
    }


}
