package app.bravinix.listeners;

import android.os.Handler;
import android.os.Message;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

public class OldProgressDisplayHandler implements Handler.Callback {
    private final g.j.a.e_2 progressReceiver;

    public OldProgressDisplayHandler(BraviNixActivityOld activity, g.j.a.e_2 receiver) {
        progressReceiver = receiver;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Forwards the "progress" int to the receiver; a missing key reads as 0, and returning
        // false lets the Handler run too.
        int progress = msg.getData().getInt("progress");
        progressReceiver.e(progress);
        return false;
    }
}
