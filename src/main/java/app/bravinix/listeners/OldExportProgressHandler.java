/*
 * Handler callback that moves export progress onto a KProgressHUD. It reads the int stored under
 * the "progress" key in each message's data and passes it to setProgress on the Handler's thread.
 */
package app.bravinix.listeners;

import android.os.Handler;
import android.os.Message;

import com.kaopiz.kprogresshud.KProgressHUD;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

/**
 * Forwards the "progress" int from each message to the receiver; a missing key reads as 0.
 */
public class OldExportProgressHandler implements Handler.Callback {
    private final KProgressHUD progressReceiver;

    /**
     * The activity argument is not stored; only the HUD is kept.
     */
    public OldExportProgressHandler(BraviNixActivityOld activity, KProgressHUD receiver) {
        progressReceiver = receiver;
    }

    @Override
    public boolean handleMessage(Message msg) {
        int progress = msg.getData().getInt("progress");
        progressReceiver.setProgress(progress);
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
