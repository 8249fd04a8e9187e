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
    public final Boolean useOutput;
    public final String outputPath;

    public ImportDoneRunnable(ImportProgressListener listener, Boolean success,
                              Boolean useOutput, String outputPath) {
        this.listener = listener;
        this.success = success;
        this.useOutput = useOutput;
        this.outputPath = outputPath;
    }

    @Override
    public void run() {
        if (!success) {
            String str = listener.activity.getString(R.string.import_failed);
            listener.activity.showFloatingTip(str, null);
            return;
        }

        // With useOutput set, the name comes from outputPath; otherwise it comes from the source path.
        // Only the file name is passed to insertAudio, not the full path.
        String filename = useOutput.booleanValue()
                ? outputPath.substring(outputPath.lastIndexOf("/") + 1)
                : listener.sourcePath.substring(listener.sourcePath.lastIndexOf("/") + 1);

        long currentSample = listener.activity.project.getHeadCursor();
        long result = listener.activity.project.insertAudio(filename, listener.displayName, currentSample);

        // A result of 0 from insertAudio means nothing was inserted; only a tip is shown.
        if (result == 0L) {
            String str = listener.activity.getString(R.string.insert_audio_failed);
            listener.activity.showFloatingTip(str, null);
            return;
        }

        listener.activity.sendSaveChangeNotice();

        BraviNixActivityOld.PlayState state = listener.activity.playState;
        // Same order as saveAs: stop playback, reload the streams, re-seek, then post the relayout
        // message.
        if (state == BraviNixActivityOld.PlayState.play ||
                state == BraviNixActivityOld.PlayState.pause) {
            listener.activity.stopPlayback();
        }

        Message refreshMsg = new Message();
        refreshMsg.what = 0;
        listener.activity.updateStreamsInPlayer();
        listener.activity.syncPlayerPosition();
        listener.activity.uiHandler.sendMessage(refreshMsg);
    }
}
