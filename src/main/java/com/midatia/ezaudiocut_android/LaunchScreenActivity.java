/*
 * Splash activity. If the application is already initialized, it opens MainActivity after 300 ms,
 * finishes itself and plays the slide-out animation. Otherwise it starts a LaunchTask on a
 * background thread, hands it this activity, and navigates nowhere itself.
 */
package com.midatia.ezaudiocut_android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.LaunchTask;

public class LaunchScreenActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_launch_screen);

        EZAudioCutAPP app = (EZAudioCutAPP)EZAudioCutAPP.appContext;
        if(app.initialized)
        {
            // new Handler() uses this thread's Looper, the UI thread, because onCreate runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(LaunchScreenActivity.this, MainActivity.class));
                    finish();
                    overridePendingTransition(R.anim.anim_slide_out_right, R.anim.anim_slide_out_right);
                }
            }, 300);
        }
        else {
            Thread thread = new Thread(new LaunchTask(this));
            thread.start();
        }
    }
}
