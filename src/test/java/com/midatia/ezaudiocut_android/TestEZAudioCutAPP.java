/*
 * Resets the static state earlier tests left in the JVM, then runs the normal application startup.
 */
package com.midatia.ezaudiocut_android;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import app.audio.edit.ClickDebouncer;
import app.data.DatabaseHelper;

/**
 * The app as each test starts it (robolectric.properties): a phone starts a new process, but a test
 * runs in the JVM of the tests before it, so what they left in statics goes before the app starts:
 * the database helper and its path, broadcast receivers, FileProvider's roots and the last tap.
 */
public class TestEZAudioCutAPP extends EZAudioCutAPP {
    /**
     * The resets come before super.onCreate(), so the app's own startup sees them empty.
     */
    @Override
    public void onCreate() {
        DatabaseHelper.instance = null;
        DatabaseHelper.databasePath = null;
        // With mInstance null, the next getInstance() builds a new manager with no receivers.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ClickDebouncer.lastClickTime = 0;
        super.onCreate();
    }
}
