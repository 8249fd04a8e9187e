/*
 * Launches the app from its launcher intent and follows each activity it starts. It polls
 * Robolectric's record of started activities while idling the main looper.
 */
package com.midatia.ezaudiocut_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Starts the app as Android does: the launcher activity, then each activity it starts. */
public final class AppStarter {

    public static MainActivity start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchScreenActivity.class);
        Robolectric.buildActivity(LaunchScreenActivity.class, launch).setup();
        return follow(MainActivity.class);
    }

    /** Waits for the next activity started (from any thread) and brings it up. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent next = nextStarted(10000);
        // A timeout (null) or an activity of another class fails, and the message shows the intent
        // that was actually started.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started: " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    public static Intent nextStarted(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // Each pass advances the main looper by 20 ms and then sleeps 20 ms of real time, so an
        // activity started from a background thread is also caught. The result is null once
        // timeoutMs of wall-clock time has passed.
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity();
            if (next != null) return next;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return null;
    }
}
