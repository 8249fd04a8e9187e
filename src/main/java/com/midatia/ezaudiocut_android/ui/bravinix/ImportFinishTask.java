/*
 * Runs once per finished import and turns the processor's result into a project edit. A failed
 * import, or an insert that yields no length, ends with a tip and no other change. Otherwise the
 * project is flagged as changed, playback is stopped and resynced to the cursor, and a
 * MSG_REFRESH_LAYOUT message redraws the editor. The activity, source path and mark name are all
 * read through the owning ImportCallback.
 */
package com.midatia.ezaudiocut_android.ui.bravinix;

import com.midatia.ezaudiocut_android.R;
import android.os.Message;

import app.audio.editor.record.ProjectManager;

/**
 * Finishes an import on the main thread: inserts the imported audio at the head cursor and
 * refreshes the editor.
 */
public class ImportFinishTask implements Runnable {
    public final ImportCallback owner;
    public final Boolean success;
    public final Boolean fromOutput;
    public final String outputPath;

    public ImportFinishTask(ImportCallback importCallback, Boolean success, Boolean usePcm, String replaceFilePath) {
        this.owner = importCallback;
        this.success = success;
        this.fromOutput = usePcm;
        this.outputPath = replaceFilePath;
    }

    @Override
    public void run() {
        // success and fromOutput are Boolean objects unboxed here and below, so both must be
        // non-null.
        if (!this.success) {
            String msg = this.owner.activity.getString(R.string.import_failed);
            this.owner.activity.showTip(msg, null);
            return;
        }

        // When fromOutput is true the processor's output file is inserted; otherwise the source
        // file is used as is. Only the file name is passed.
        String sFilePath = this.fromOutput.booleanValue()
                ? this.outputPath.substring(this.outputPath.lastIndexOf("/") + 1)
                : this.owner.sourcePath.substring(this.owner.sourcePath.lastIndexOf("/") + 1);
        // The file name, e.g. rec.wav from /x/y/rec.wav (the whole string when it has no slash),
        // is inserted at the current head cursor.
        long position = this.owner.activity.project.getHeadCursor();
        // Insert track, update UI
        long duration = this.owner.activity.project.insertAudio(sFilePath, this.owner.outputName, position);
        // insertAudio returning 0 means nothing was inserted, so the editor is left unchanged.
        if (duration == 0) {
            String msg = this.owner.activity.getString(R.string.insert_audio_failed);
            this.owner.activity.showTip(msg, null);
            return;
        }

        // Only reached after a nonzero insert, so a failed import or insert never marks the
        // project as changed.
        this.owner.activity.sendSaveChangeNotice();
        // Playback is paused so it doesn't continue on the audio from before the insert.
        if (this.owner.activity.getPlayState() == ProjectManager.PlayState.PLAY) {
            this.owner.activity.pausePlayback();
        }
        // Update cursor display
        Message msg = new Message();
        msg.what = BraviNixActivity.MSG_REFRESH_LAYOUT;
        // Same order as every other insert: close the player, restart from the cursor, then
        // refresh through the handler.
        this.owner.activity.closePlayer();
        this.owner.activity.syncPlayCursor();
        // Sent after closePlayer and syncPlayCursor have run, so the redraw sees the new length
        // and cursor.
        this.owner.activity.uiHandler.sendMessage(msg);
    }
}
