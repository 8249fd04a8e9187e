/*
 * Carries out, for the list fragment, what an AudioPlayerDialog reports about the item at a fixed
 * position: it saves changes to the repository, refreshes the adapter and handles the edit, share
 * and delete actions. The item is read from fragment.audioFiles at each action, so position must
 * still point at the same item when the action arrives.
 */
package app.audio.dialog;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.midatia.ezaudiocut_android.ui.audiolist.AudiolistFragment;

import app.audio.edit.PathManager;
import app.audio.edit.PermissionHelper;
import app.audio.edit.ShareDialogHelper;
import app.data.AudioListModel;

import java.util.ArrayList;

public class ItemActionListener implements AudioPlayerDialog.AudioDialogListener {
    public final AudiolistFragment fragment;
    public final int position;

    public ItemActionListener(AudiolistFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onItemChanged(AudioListModel audioData) {
        // The change is saved first and then the adapter is refreshed, so the list shows the new
        // name.
        fragment.repository.updateAudio(audioData);
        fragment.listAdapter.notifyDataSetChanged();
    }

    // 0: edit, 1: share, 2: delete
    @Override
    public void onAction(int actionCode) {
        if (actionCode == 0) {
            // Editing is requested by a local broadcast carrying the file path built from uuid and
            // fileType, the same form play() opens.
            Intent intent = new Intent("Notice_Rapid_Edit_Audio");
            AudioListModel audioData = fragment.audioFiles.get(position);
            intent.putExtra("filePath", PathManager.getInstance().getRecordDir() + "/" + audioData.uuid + "." + audioData.fileType);
            LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
        } else if (actionCode == 1) {
            PermissionHelper.requestStorage(fragment.getActivity());
            // The share sheet takes a list, so the single item is wrapped in one.
            ArrayList<AudioListModel> list = new ArrayList<>();
            list.add(fragment.audioFiles.get(position));
            ShareDialogHelper.showShareSheet(fragment.getActivity(), list);
        } else if (actionCode == 2) {
            // The item is marked recycled and saved through updateAudio; before that it is taken
            // out of the in-memory list by identity.
            AudioListModel audioData = fragment.audioFiles.get(position);
            audioData.recycle = true;
            fragment.audioFiles.remove(audioData);
            fragment.repository.updateAudio(audioData);
            fragment.listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing to do here, since changes already arrive through onItemChanged.
     */
    @Override
    public void onDismiss() {
    }
}
