/*
 * Handles the exit dialog choice: item 0 stops and saves the recording, refreshes the UI and
 * closes the recorder, and every choice clears the activity's dialog reference.
 */
package app.recorder;

import android.util.Log;

import com.midatia.ezaudiocut_android.ui.recorder.RecorderActivity;

import com.bigkoo.alertview.OnItemClickListener;

public class RecorderExitListener implements OnItemClickListener {
    public final RecorderActivity activity;

    public RecorderExitListener(RecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(Object resultObj, int index) {
        if (index == 0) {
            RecorderActivity.stopAndSave(activity);
            activity.updateUi();
            // 返回
            activity.finish();
        }

        // 销毁
        activity.alertDialog = null;

        Log.d("", String.format("%d", index));
    }
}
