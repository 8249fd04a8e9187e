package com.midatia.ezaudiocut_android.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;

import com.midatia.ezaudiocut_android.EZAudioCutAPP;

import e.q.o;
import e.q.w;
import e.q.x;

import g.e.b.a.a.f_2;
import g.e.b.a.a.k_2;
import g.e.b.a.a.t.a;
import g.e.b.a.a.t.b;
import g.e.b.a.a.x.a.f4;
import g.e.b.a.a.x.a.h_2;
import g.e.b.a.a.x.a.i2;
import g.e.b.a.a.x.a.o0;
import g.e.b.a.a.x.a.r;
import g.e.b.a.a.x.a.t;
import g.e.b.a.a.x.a.u;
import g.e.b.a.a.x.a.y3;
import g.e.b.a.a.x.a.z3;
import g.e.b.a.g.a.fo;
import g.e.b.a.g.a.hv;
import g.e.b.a.g.a.ke0;
import g.e.b.a.g.a.o40;
import g.e.b.a.g.a.wt;
import g.e.b.a.g.a.yd0;
import app.ui.ad.OpenAdCallback;

import java.util.Date;
import java.util.Objects;

/**
 * App-open ad controller. It tracks the foreground activity through activity callbacks. On start
 * it shows a cached ad if that ad is under four hours old, otherwise it starts a new load.
 */
public class RMOpenAD implements o, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "RMOpenAD";
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    public a appOpenAd = null;
    public a.a_2 loadCallback;
    public long loadTime = 0;
    public static boolean isAdShowing = false;
    public final EZAudioCutAPP app;

    public Activity currentActivity;
    public Runnable timeoutRunnable;
    public Handler handler;

    public RMOpenAD(Context context) {
        // The context must be the EZAudioCutAPP instance; any other context makes this cast throw.
        this.app = (EZAudioCutAPP) context;
        this.app.registerActivityLifecycleCallbacks(this);
        x.w.t.a(this);
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Retries only if no ad has arrived in the meantime.
                if (appOpenAd == null) loadAd();
            }
        };
        loadAd();
        handler = new Handler();
    }

    public void loadAd() {
        // A fresh cached ad makes loading a no-op, so repeated calls do not replace it.
        if (isAdAvailable()) return;
        loadCallback =
                new a.a_2() {
                    @Override
                    public void a(@NonNull k_2 loadAdError) {
                        // A failed load retries after 20000 ms (20 s) through timeoutRunnable.
                        handler.postDelayed(timeoutRunnable, 20000);
                    }

                    @Override
                    public void b(a ad) {
                        appOpenAd = ad;
                        // The load time feeds the four-hour expiry in isAdAvailable.
                        loadTime = (new Date()).getTime();
                    }
                };
        f_2 request = new f_2(new f_2.a());
        EZAudioCutAPP context = app;
        e.c0.a.k(context, "Context cannot be null.");
        e.c0.a.k(AD_UNIT_ID, "adUnitId cannot be null.");
        e.c0.a.k(request, "AdRequest cannot be null.");
        // Must be called on the main thread.
        e.c0.a.g("#008 Must be called on the main UI thread.");
        wt.c(context);
        // When both flags are on, the load runs on a background executor and the inline path below
        // is skipped.
        if ((Boolean) hv.d.e() && (Boolean) u.d.c.a(wt.I7)) {
            yd0.b.execute(new b(context, AD_UNIT_ID, request, 1, loadCallback));
            return;
        }

        i2 requestData  = request.a;

        Context adContext = context;
        o40 adapterCreator = new o40();
        y3 requestConverter = y3.a;
        try {
            z3 adSizeInfo = z3.C();
            r adLoaderBuilder = t.f.b;
            Objects.requireNonNull(adLoaderBuilder);
            h_2 loader = new h_2(adLoaderBuilder, adContext, adSizeInfo, "ca-app-pub-0000000000000000/0000000000", adapterCreator);
            o0 adManager = (o0)loader.d(adContext, false);
            f4 orientationConfig = new f4(1);
            // If no manager is created, nothing is requested and no callback fires, so no retry is
            // scheduled.
            if (adManager != null) {
                adManager.F1(orientationConfig);
                adManager.G2(new fo(loadCallback, "ca-app-pub-0000000000000000/0000000000"));
                adManager.G3(requestConverter.a(adContext, requestData));
            }
        } catch (RemoteException e) {
            ke0.i("#007 Could not call remote method.", e);
        }
    }

    public boolean isAdAvailable() {
        if (appOpenAd == null) {
            return false;
        }
        // Uses wall-clock time. The limit is 4 × 3,600,000 = 14,400,000 ms.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        long setTime = numMilliSecondsPerHour * 4;
        return dateDifference < (setTime);
    }

    @w(e.q.k_2.a.ON_START)
    public void onStart() {

        // Purchased users get neither a show nor a load.
        if (app.appSettings.isPurchased == true) { return; }

        if (isAdShowing == true || !isAdAvailable()) {
            Log.d(LOG_TAG, "Can not show ad.");
            loadAd();
        } else {
            Log.d(LOG_TAG, "Will show ad.");
            OpenAdCallback callback = new OpenAdCallback(RMOpenAD.this);
            appOpenAd.a(callback);
            // currentActivity is the last started or resumed activity and may be null after a
            // destroy.
            appOpenAd.b(currentActivity);
        }
        Log.d(LOG_TAG,"onStart");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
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
        // Cleared when any activity is destroyed, not only the current one.
        currentActivity = null;
    }
}
