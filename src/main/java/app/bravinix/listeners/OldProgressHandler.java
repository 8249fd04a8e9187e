package app.bravinix.listeners;

import android.os.Handler;
import android.os.Message;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

/**
 * Forwards the "progress" int from each message to the receiver; a missing key reads as 0.
 */
public class OldProgressHandler implements Handler.Callback {
    private final g.j.a.e_2 progressReceiver;

    public OldProgressHandler(BraviNixActivityOld activity, g.j.a.e_2 receiver) {
        progressReceiver = receiver;
    }

    @Override
    public boolean handleMessage(Message msg) {
        int progress = msg.getData().getInt("progress");
        progressReceiver.e(progress);
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
