/*
 * A Handler callback that copies the percent from each message's Bundle onto the export progress
 * HUD. Going through a Handler keeps the HUD update on that Handler's thread.
 */
package app.bravinix.listeners;

import android.os.Handler;
import android.os.Message;

import com.kaopiz.kprogresshud.KProgressHUD;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

/**
 * Message handler for progress updates.
 * Handles progress change messages and forwards them to the progress HUD.
 */
public class ExportProgressHandler implements Handler.Callback {
    /**
     * Updated on every message. This callback never shows or dismisses it.
     */
    public final KProgressHUD progressHud;

    public ExportProgressHandler(BraviNixActivity activity, KProgressHUD progressHud) {
        // The activity is not kept; only the listener is.
        this.progressHud = progressHud;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A message without a "progress" key gives 0.
        int progress = msg.getData().getInt("progress");
        progressHud.setProgress(progress);
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
