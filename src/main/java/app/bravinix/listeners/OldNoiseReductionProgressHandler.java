/*
 * Handler callback that passes the noise-reduction percent sent by
 * OldNoiseReductionCallback.onProgress to a KProgressHUD, on the Handler's thread.
 */
package app.bravinix.listeners;

import android.os.Handler;
import android.os.Message;

import com.kaopiz.kprogresshud.KProgressHUD;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

public class OldNoiseReductionProgressHandler implements Handler.Callback {
    private final KProgressHUD progressReceiver;

    /**
     * The activity argument is dropped; only the HUD is stored.
     */
    public OldNoiseReductionProgressHandler(BraviNixActivityOld activity, KProgressHUD receiver) {
        progressReceiver = receiver;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Forwards the "progress" int to the receiver; a missing key reads as 0, and returning
        // false lets the Handler run too.
        int progress = msg.getData().getInt("progress");
        progressReceiver.setProgress(progress);
        return false;
    }
}
