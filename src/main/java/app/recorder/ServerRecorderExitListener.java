/*
 * Handles the server recorder's exit dialog choice: item 0 stops and saves the recording, then
 * closes the activity, and every choice clears the activity's dialog reference.
 */
package app.recorder;

import android.util.Log;

import com.midatia.ezaudiocut_android.ui.recorder.ServerRecorderActivity;

import com.bigkoo.alertview.OnItemClickListener;

public class ServerRecorderExitListener implements OnItemClickListener {
    public final ServerRecorderActivity activity;

    public ServerRecorderExitListener(ServerRecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(Object resultObj, int index) {
        if (index == 0) {
            ServerRecorderActivity.stopAndSave(activity);
            activity.finish();
        }

        // 销毁
        activity.alertDialog = null;

        // Logs the chosen item index under an empty tag.
        Log.d("", String.format("%d", index));
    }
}
