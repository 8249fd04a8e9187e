package app.ui;

import android.content.Context;

import com.midatia.ezaudiocut_android.EZAudioCutAPP;

/**
 * Marks the application as initialized; LaunchTask polls this flag before leaving the launch
 * screen.
 */
public class AppInitTask implements Runnable {
    public final EZAudioCutAPP app;

    public AppInitTask(EZAudioCutAPP app) {
        this.app = app;
    }

    @Override
    public void run() {
        Context context = EZAudioCutAPP.appContext;

        app.initialized = true;
    }
    
}
