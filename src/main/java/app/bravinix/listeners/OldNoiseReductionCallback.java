/*
 * Listener for a NoiseReductionTask. Progress is packed as a percent into a Bundle and sent to the
 * given Handler, whose callback, such as OldNoiseReductionProgressHandler, updates the HUD on the
 * Handler's thread. On completion, success hands the path given to the constructor to
 * applyNoiseReduction and failure shows a toast.
 */
package app.bravinix.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import app.audio.playback.NoiseReductionTask;

/**
 * On success, runs noise reduction on the constructor path; on failure, shows a toast. The
 * completion listener runs in both cases.
 */
public class OldNoiseReductionCallback implements NoiseReductionTask.ExportListener {
    private final BraviNixActivityOld activity;
    private final Handler handler;
    /**
     * The path given to applyNoiseReduction; the result string passed to onComplete is not used.
     */
    private final String path;
    private final KProgressHUD progressHud;

    public OldNoiseReductionCallback(BraviNixActivityOld activity, Handler handler, String path, KProgressHUD progressHud) {
        this.activity = activity;
        this.handler = handler;
        this.path = path;
        this.progressHud = progressHud;
    }

    @Override
    public void onProgress(float progress) {
        Bundle bundle = new Bundle();
        // A fraction from 0 to 1 becomes a truncated percent, so 0.999 gives 99.
        bundle.putInt("progress", (int) (progress * 100.0F));
        // The message's what stays 0, because the receiving callback reads only the "progress"
        // key.
        Message msg = new Message();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onComplete(Boolean success, String result) {
        if (success) {
            activity.applyNoiseReduction(path);
        } else {
            String errorMessage = activity.getString(R.string.ALERT_EXPORT_FAILED);
            if (!success) {
                Toast.makeText(activity.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }

        Log.d("nr End", "");
        // Reached after either branch, so the progress HUD is always dismissed exactly once.
        progressHud.dismiss();
    }
}
