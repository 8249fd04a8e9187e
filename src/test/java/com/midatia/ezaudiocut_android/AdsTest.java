/*
 * Drives the app's ads through Robolectric, starting from the launcher as a user would, then
 * checks the banner, the interstitial and rewarded gates, the app-open ad, and the paid state that
 * removes them all. Each test calls start(), which puts a fresh process lifecycle in place,
 * follows the launcher to MainActivity and keeps the main controller and that registry in fields.
 * leaveAndReturn() uses both of these to send the app to the background and bring it back. Each
 * feature run increments runs, and shownDialog() finds what is on the main screen, so assertions
 * read both after idling the main looper.
 */
package com.midatia.ezaudiocut_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.midatia.ezaudiocut_android.ad.RMOpenAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ads.InterstitialAdManager;
import app.ads.RewardInterstitialAd;
import app.billing.AppSettings;
import app.ui.ad.AdDialog;
import app.ui.ad.AdManager;
import g.e.b.a.g.a.AppHelpers;

/** The ads against the Mobile Ads stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * This is longer than the 4 h limit named in the assertion messages: 5 × 3600 × 1000 =
     * 18,000,000 ms. It is subtracted from a load time to make a loaded ad stale.
     */
    private static final long FIVE_HOURS = 5 * 3600 * 1000L;

    /**
     * A one-element array lets the lambdas passed as features increment it. JUnit builds a new
     * instance for every test, so each test starts at zero.
     */
    private final int[] runs = {0};
    /**
     * Set by start() and read by leaveAndReturn() and shownDialog(), so both helpers need start()
     * to have run first.
     */
    private ActivityController<MainActivity> main;
    /**
     * The registry that start() installs in ProcessLifecycleOwner. Events sent to it are what the
     * app sees as its process going to the background or the foreground.
     */
    private LifecycleRegistry process;

    /** Starts the app from its launcher, as AppStarter does, keeping the main screen's controller. */
    private MainActivity start() throws Exception {
        // A fresh lifecycle for the app's process: Robolectric starts no manifest provider, so
        // ProcessLifecycleOwner's initializer doesn't run, and its state outlives each test.
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        // The private field is replaced by reflection, so each test begins with a new registry in
        // its initial state that only this test drives.
        Field registry = ProcessLifecycleOwner.class.getDeclaredField("mRegistry");
        registry.setAccessible(true);
        registry.set(owner, process = new LifecycleRegistry(owner));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchScreenActivity.class);
        // The controller is kept only so the launcher can be torn down once the main screen is up.
        ActivityController<LaunchScreenActivity> launcher = Robolectric.buildActivity(LaunchScreenActivity.class, launch).setup();
        // Waits up to 10,000 ms for the launcher to start the next activity.
        Intent next = AppStarter.nextStarted(10000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        launcher.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        return main.get();
    }

    /** The app goes to the background and comes back. */
    private void leaveAndReturn() {
        // The order matches a device. The activity stops before the process reports ON_STOP. The
        // process reports ON_START while the activity is restarted but not yet resumed.
        main.pause().stop();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        main.restart();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        main.resume();
        // Idling lets work posted by those callbacks, such as showing an app-open ad, finish
        // before the caller checks shownDialog().
        ShadowLooper.idleMainLooper();
    }

    /** The last dialog showing on the main screen. */
    private Dialog shownDialog() {
        Dialog found = null;
        // ShadowDialog lists every dialog shown so far, dismissed ones included, so each is
        // checked for still showing. A later match overwrites an earlier one, so the newest wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog's context may be wrapped, so base contexts are followed until the main
            // activity is reached or the chain ends. Dialogs belonging to any other context are
            // ignored.
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != main.get()) context = ((ContextWrapper) context).getBaseContext();
            if (dialog.isShowing() && context == main.get()) found = dialog;
        }
        return found;
    }

    /**
     * Dismissing and then idling runs whatever the dialog posts on dismissal. The gate tests
     * expect their feature to have run at that point.
     */
    private static void close(Dialog dialog) {
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startShowsTheBannerAndPreloadsTheAds() throws Exception {
        MainActivity activity = start();
        assertEquals(1, activity.bannerAd.adContainer.getChildCount());
        assertEquals(View.VISIBLE, activity.bannerAd.loadingView.getVisibility());
        AdManager ads = AdManager.instance.get();
        // All three full-screen ads are already loaded at startup, before any gate is used.
        assertNotNull(ads.interstitialController.interstitialAd.ad);
        assertNotNull(ads.rewardHolder.rewardAd.rewardedAd);
        assertTrue(ads.rewardInterstitialHolder.rewardInterstitialAd.isAdLoaded());
        assertNull(shownDialog());
    }

    @Test
    public void interstitialGateShowsAFreshAdAtMostOncePerMinute() throws Exception {
        MainActivity activity = start();
        InterstitialAdManager interstitial = AdManager.getInterstitialController().interstitialAd;
        // Less than 60 s has passed since start, so the gate skips the ad and runs the feature at
        // once: runs goes from 0 to 1.
        AppHelpers.showInterstitialThen(activity, () -> runs[0]++);
        assertEquals("within the first minute the feature runs at once", 1, runs[0]);

        // Advancing the looper clock by 60 s lets the interval pass. The ad shows and the feature
        // waits: runs stays 1 until the ad is closed, then becomes 2.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        AppHelpers.showInterstitialThen(activity, () -> runs[0]++);
        ShadowLooper.idleMainLooper();
        Dialog ad = shownDialog();
        assertNotNull(ad);
        assertEquals(1, runs[0]);
        close(ad);
        assertEquals("the feature runs when the ad is closed", 2, runs[0]);
        // Right after an ad closes, the minute has not passed again, so the feature runs with no
        // ad and runs becomes 3.
        AppHelpers.showInterstitialThen(activity, () -> runs[0]++);
        assertEquals(3, runs[0]);
        assertNull(shownDialog());

        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // Another minute passes, but the ad's load time is moved 5 h back. The gate skips the
        // stale ad and runs the feature at once, so runs becomes 4.
        interstitial.lastLoadTime = new Date(System.currentTimeMillis() - FIVE_HOURS);
        AppHelpers.showInterstitialThen(activity, () -> runs[0]++);
        assertEquals("an ad over 4 h old is not shown", 4, runs[0]);
        assertNull(shownDialog());
        ShadowLooper.idleMainLooper();
        assertNotNull(interstitial.ad);
        // No further time passes, yet the reloaded ad shows and runs stays 4. Skipping the stale
        // ad did not restart the one-minute spacing.
        AppHelpers.showInterstitialThen(activity, () -> runs[0]++);
        ShadowLooper.idleMainLooper();
        assertNotNull("the reloaded ad shows", shownDialog());
        assertEquals(4, runs[0]);
    }

    @Test
    public void rewardedGateRunsTheFeatureAfterTheRewardOrStartsThePurchase() throws Exception {
        MainActivity activity = start();
        // Counts Notice_Checked_IAP_AD broadcasts on LocalBroadcastManager, which the cancel path
        // sends.
        int[] checked = {0};
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checked[0]++;
            }
        }, new IntentFilter("Notice_Checked_IAP_AD"));

        // Each call first shows an AdDialog prompt. Closing it with the close image button leaves
        // no dialog and runs nothing.
        AppHelpers.showRewardedThen(activity, () -> runs[0]++);
        ((AdDialog) shownDialog()).closeImageButton.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shownDialog());

        // The cancel button takes the purchase path. One broadcast arrives, purchased stays false
        // and the feature does not run.
        AppHelpers.showRewardedThen(activity, () -> runs[0]++);
        ((AdDialog) shownDialog()).cancelButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("the purchase flow answered", 1, checked[0]);
        assertFalse(AppSettings.getInstance().purchased);
        assertNull(shownDialog());
        assertEquals(0, runs[0]);

        // The reward interstitial is aged 5 h. Confirming skips it instead of showing it and
        // starts a new load, which isAdLoaded() reports after idling.
        RewardInterstitialAd rewarded = AdManager.getRewardInterstitialHolder().rewardInterstitialAd;
        rewarded.lastLoadTime = new Date(System.currentTimeMillis() - FIVE_HOURS);
        AppHelpers.showRewardedThen(activity, () -> runs[0]++);
        ((AdDialog) shownDialog()).confirmButton.performClick();
        ShadowLooper.idleMainLooper();
        assertNull("an ad over 4 h old is not shown", shownDialog());
        assertTrue(rewarded.isAdLoaded());

        // With a fresh ad, confirming shows the ad itself, a dialog that is not the prompt. The
        // feature waits until that ad closes: runs goes from 0 to 1.
        AppHelpers.showRewardedThen(activity, () -> runs[0]++);
        ((AdDialog) shownDialog()).confirmButton.performClick();
        ShadowLooper.idleMainLooper();
        Dialog ad = shownDialog();
        assertFalse(ad instanceof AdDialog);
        assertEquals(0, runs[0]);
        close(ad);
        assertEquals("the feature runs after the reward", 1, runs[0]);
    }

    @Test
    public void watchingWhenTheAdManagerIsGoneShowsNothing() throws Exception {
        MainActivity activity = start();
        // Clearing the reference that AdManager.instance holds leaves the gate with no manager.
        // The prompt still appears, but confirming shows no ad and runs nothing.
        AdManager.instance.clear();
        AppHelpers.showRewardedThen(activity, () -> runs[0]++);
        ((AdDialog) shownDialog()).confirmButton.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shownDialog());
        assertEquals(0, runs[0]);
    }

    @Test
    public void appOpenAdShowsOnReturnWhileUnderFourHoursOld() throws Exception {
        MainActivity activity = start();
        leaveAndReturn();
        Dialog ad = shownDialog();
        assertNotNull(ad);
        close(ad);

        // Closing the first app-open ad leads to a new load, so the next return shows a different
        // dialog object.
        leaveAndReturn();
        Dialog next = shownDialog();
        assertNotSame("reloaded after it was closed", ad, next);
        assertNotNull(next);
        close(next);

        // RMOpenAD is registered as one of the Application's activity lifecycle callbacks, so it
        // is found in that private list by reflection.
        RMOpenAD openAd = null;
        for (Object callback : (List<?>) ReflectionHelpers.getField(activity.getApplication(), "mActivityLifecycleCallbacks")) {
            if (callback instanceof RMOpenAD) openAd = (RMOpenAD) callback;
        }
        // Moving loadTime 5 h back makes the loaded ad too old. The next return shows nothing and
        // loads a replacement, which isAdAvailable() reports.
        openAd.loadTime -= FIVE_HOURS;
        leaveAndReturn();
        assertNull(shownDialog());
        assertTrue("a fresh one is loaded", openAd.isAdAvailable());
    }

    @Test
    public void paidStateRemovesEveryAdAndGate() throws Exception {
        MainActivity activity = start();
        // Idling after the purchase report lets the paid state reach the banner, which drops its
        // view, empties its container and hides the loading view.
        AppSettings.getInstance().billing.reportPurchased();
        ShadowLooper.idleMainLooper();
        assertTrue(AppSettings.getInstance().purchased);
        assertNull(activity.bannerAd.adView);
        assertEquals(0, activity.bannerAd.adContainer.getChildCount());
        assertEquals(View.GONE, activity.bannerAd.loadingView.getVisibility());
        assertFalse(InterstitialAdManager.retryEnabled);

        // Even after the minute passes, both gates run their features at once (runs becomes 2) and
        // no dialog appears.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        AppHelpers.showInterstitialThen(activity, () -> runs[0]++);
        AppHelpers.showRewardedThen(activity, () -> runs[0]++);
        assertEquals(2, runs[0]);
        assertNull(shownDialog());
        leaveAndReturn();
        assertNull(shownDialog());
        // These retry flags are statics that outlive this test in the shared JVM, so they are set
        // back to true for the tests that follow.
        InterstitialAdManager.retryEnabled = true;
        app.ads.RewardAd.retryEnabled = true;
        RewardInterstitialAd.retryEnabled = true;
    }
}
