/*
 * A Handler callback that passes the percent in each noise-reduction progress message on to the
 * HUD. The activity argument is not kept.
 */
package app.bravinix.listeners;

import android.os.Handler;
import android.os.Message;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import com.kaopiz.kprogresshud.KProgressHUD;

public class NoiseReductionProgressHandler implements Handler.Callback {

    /**
     * Only setProgress is called on it. This class never shows or dismisses it.
     */
    public final KProgressHUD progressDialog;

    public NoiseReductionProgressHandler(
            BraviNixActivity activity,
            KProgressHUD progressDialog
    ) {
        this.progressDialog = progressDialog;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Percent 0–100 put by the senders' onProgress. A message without the key gives 0.
        int progress = message.getData().getInt("progress");
        progressDialog.setProgress(progress);
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
