/*
 * Runnable that leaves the launch screen for MainActivity. It pauses 800 ms, then polls every 100
 * ms until the application's initialized flag is set. Then it starts MainActivity, finishes the
 * launch activity and applies the slide animation. Each sleep blocks the thread it runs on.
 */
package app.ui;

import android.content.Intent;

import com.midatia.ezaudiocut_android.EZAudioCutAPP;
import com.midatia.ezaudiocut_android.LaunchScreenActivity;
import com.midatia.ezaudiocut_android.MainActivity;
import com.midatia.ezaudiocut_android.R;

public class LaunchTask implements Runnable {
    public final LaunchScreenActivity activity;

    public LaunchTask(LaunchScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // An interrupt only prints its stack trace; the pause is cut short and the polling
            // below still follows.
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Wait until the application has finished initializing.
        while (!((EZAudioCutAPP) EZAudioCutAPP.appContext).initialized) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
        activity.overridePendingTransition(R.anim.anim_slide_out_right, R.anim.anim_slide_out_right);
    }
}
