package com.midatia.ezaudiocut_android.ui.bravinix;

import com.midatia.ezaudiocut_android.R;
import android.os.Message;

/**
 * Inserts a decoded import into the project at the head cursor, then reloads playback and
 * relayouts.
 */
public class ImportDoneRunnable implements Runnable {
    public final ImportProgressListener listener;
    public final Boolean success;
    public final Boolean fallback;
    public final String setPath;

    public ImportDoneRunnable(ImportProgressListener listener, Boolean success,
                              Boolean fallback, String setPath) {
        this.listener = listener;
        this.success = success;
        this.fallback = fallback;
        this.setPath = setPath;
    }

    @Override
    public void run() {
        if (!success) {
            String str = listener.activity.getString(R.string.import_failed);
            listener.activity.showFloatingTip(str, null);
            return;
        }

        // With fallback set, the name comes from setPath; otherwise it comes from the source path.
        // Only the file name is passed to insertFile, not the full path.
        String filename = fallback.booleanValue()
                ? setPath.substring(setPath.lastIndexOf("/") + 1)
                : listener.sourcePath.substring(listener.sourcePath.lastIndexOf("/") + 1);

        long currentSample = listener.activity.project.getHeadCursor();
        long result = listener.activity.project.insertAudio(filename, listener.displayName, currentSample);

        // A result of 0 from insertFile means nothing was inserted; only a tip is shown.
        if (result == 0L) {
            String str = listener.activity.getString(R.string.insert_audio_failed);
            listener.activity.showFloatingTip(str, null);
            return;
        }

        listener.activity.sendSaveChangeNotice();

        BraviNixActivityOld activityUI = listener.activity;
        BraviNixActivityOld.PlayState state = activityUI.playState;
        // Same order as saveAs: stop playback, reload the streams, re-seek, then post the relayout
        // message.
        if (state == BraviNixActivityOld.PlayState.play ||
                state == BraviNixActivityOld.PlayState.pause) {
            activityUI.stopPlayback();
        }

        Message refreshMsg = new Message();
        refreshMsg.what = 0;
        listener.activity.updateStreamsInPlayer();
        listener.activity.syncPlayerPosition();
        listener.activity.uiHandler.sendMessage(refreshMsg);
    }
}
