/*
 * Runnable that sets the application's initialized flag, the flag LaunchTask polls before leaving
 * the launch screen.
 */
package app.ui;

import com.midatia.ezaudiocut_android.EZAudioCutAPP;

public class AppInitTask implements Runnable {
    public final EZAudioCutAPP app;

    public AppInitTask(EZAudioCutAPP app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.initialized = true;
    }
    
}
