/*
 * Forwards every broadcast it receives to showReloginNotice without looking at the intent. Which
 * broadcasts raise the notice therefore depends only on the filter it is registered with.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midatia.ezaudiocut_android.ui.common.BaseActivity;

/**
 * Registered by BaseActivity while it is resumed: a relogin broadcast shows the activity's
 * relogin notice.
 */
public class ReloginReceiver extends BroadcastReceiver {
    public final int type;
    public final BaseActivity activity;

    public ReloginReceiver(int type, BaseActivity activity) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.showReloginNotice();
    }
}
