/*
 * Reloads the fragment's list when a broadcast with the action Notice_Insert_RecFile arrives;
 * other actions are ignored.
 */
package app.audio.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midatia.ezaudiocut_android.ui.audiolist.AudiolistFragment;

public class RecordInsertReceiver extends BroadcastReceiver {
    public final AudiolistFragment fragment;

    public RecordInsertReceiver(AudiolistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("Notice_Insert_RecFile")) {
            // refresh list
            fragment.audioFiles = fragment.repository.getActive();
            fragment.listAdapter.notifyDataSetChanged();
        }
    }
}
