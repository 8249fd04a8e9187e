/*
 * Loads and shows a full-screen app-open ad when the app process comes to the foreground. The
 * constructor takes the application, registers for activity callbacks to track currentActivity,
 * observes the process lifecycle and starts the first load. loadAd caches the loaded ad and its
 * time. A failed load posts retryRunnable to the handler to try again 20 s later. On each process
 * ON_START, onStart does nothing for purchased users. It shows a cached ad younger than four hours
 * on currentActivity, and otherwise starts a new load. isAdShowing is static, so every instance
 * reads the same flag.
 */
package com.midatia.ezaudiocut_android.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.midatia.ezaudiocut_android.EZAudioCutAPP;

import app.ui.ad.OpenAdCallback;

import java.util.Date;

public class RMOpenAD implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "RMOpenAD";
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    public AppOpenAd appOpenAd = null;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;
    public long loadTime = 0;
    public static boolean isAdShowing = false;
    public final EZAudioCutAPP app;

    public Activity currentActivity;
    public Runnable retryRunnable;
    public Handler handler;

    public RMOpenAD(Context context) {
        // The context must be the EZAudioCutAPP application itself; any other Context fails this
        // cast.
        this.app = (EZAudioCutAPP) context;
        this.app.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                // Retries only while nothing is cached, so a retry that fires after a later
                // success does not reload.
                if (appOpenAd == null) loadAd();
            }
        };
        loadAd();
        handler = new Handler();
    }

    public void loadAd() {
        // A cached ad under four hours old stops the request. A stale or missing ad leads to a new
        // load that replaces the callback.
        if (isAdAvailable()) return;
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed load retries after 20000 ms (20 s) through retryRunnable.
                        handler.postDelayed(retryRunnable, 20000);
                    }

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }
                };
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(app, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable() {
        if (appOpenAd == null) {
            return false;
        }
        // Age check with a strict limit: an ad loaded 3 h ago gives 10,800,000 ms, which is under
        // 14,400,000, so it is available. At exactly 4 h it is not.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        long maxAge = numMilliSecondsPerHour * 4;
        return dateDifference < (maxAge);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {

        // Purchased users get neither an ad nor a reload.
        if (app.appSettings.purchased == true) { return; }

        if (isAdShowing == true || !isAdAvailable()) {
            Log.d(LOG_TAG, "Can not show ad.");
            // When an ad is already showing but the cached one is still fresh, the isAdAvailable
            // check inside loadAd makes this call do nothing.
            loadAd();
        } else {
            Log.d(LOG_TAG, "Will show ad.");
            // The callback is given this instance and is attached before show, so full-screen
            // events for this ad reach it.
            OpenAdCallback callback = new OpenAdCallback(RMOpenAD.this);
            appOpenAd.setFullScreenContentCallback(callback);
            // Shown on the activity recorded by the started and resumed callbacks below.
            appOpenAd.show(currentActivity);
        }
        Log.d(LOG_TAG,"onStart");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Started and resumed both record the activity, so currentActivity follows whichever
        // activity came to the front last.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }
    @Override
    public void onActivityPaused(Activity activity) {}
    @Override
    public void onActivityStopped(Activity activity) {}
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared whenever any activity is destroyed, not only the one stored.
        currentActivity = null;
    }
}
