/*
 * Receives AudioExporter progress and completion for one exported file. Progress goes straight to
 * the ProgressDialog as a percent. On completion the dialog is dismissed at once, and the rest is
 * posted to the activity's uiHandler with a 1 ms delay. That runnable either shows a failure tip,
 * or inserts the file at the head cursor under the name given to the constructor, stops playback
 * if it is playing or paused, resyncs the player and sends message 0 to the same handler.
 */
package app.bravinix.listeners;

import android.os.Message;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import app.audio.encode.AudioExporter;
import app.dialog.ProgressDialog;

/**
 * Inserts the exported file into the project at the cursor, or shows a floating tip if the
 * conversion failed.
 */
public class OldExportResultCallback implements AudioExporter.ExportListener {
    private final ProgressDialog progressDialog;
    /**
     * Name passed to insertAudio together with the file name taken from the export path.
     */
    private final String name;
    private final BraviNixActivityOld activity;

    public OldExportResultCallback(BraviNixActivityOld activityOld, ProgressDialog dialog, String fileName) {
        activity = activityOld;
        progressDialog = dialog;
        name = fileName;
    }

    @Override
    public void onProgress(float progress) {
        // Scales the fraction to a percent and truncates it, so 0.456 becomes 45.
        progressDialog.setProgress((int) (100.0F * progress));
    }

    @Override
    public void onComplete(Boolean success, String path) {
        progressDialog.dismiss();
        // Project and player changes run on the UI handler's thread rather than on the thread that
        // delivered the export callback.
        activity.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // success is a Boolean, so this unboxing throws if the exporter passes null.
                if (!success) {
                    String message = activity.getString(R.string.ALERT_CONVERT_FAILED);
                    activity.showFloatingTip(message, null);
                } else {
                    String fileName = g.a.b.a.PathHelpers.afterLast(path, "/", 1);
                    // The head cursor is read when the runnable runs, not when the export
                    // finished.
                    long position = activity.project.getHeadCursor();
                    long fileId = activity.project.insertAudio(fileName, name, position);
                    // An id of 0 means the insert failed and the project is left unchanged.
                    if (fileId == 0L) {
                        String message = activity.getString(R.string.ALERT_AUDIO_INSERT_FAILED);
                        activity.showFloatingTip(message, null);
                    } else {
                        // Playback is stopped before the player streams are rebuilt from the
                        // changed project.
                        if (activity.playState == BraviNixActivityOld.PlayState.play
                                || activity.playState == BraviNixActivityOld.PlayState.pause) {
                            activity.stopPlayback();
                        }

                        // Message 0 is posted only after the streams and the position are
                        // resynced.
                        Message message = new Message();
                        message.what = 0;
                        activity.updateStreamsInPlayer();
                        activity.syncPlayerPosition();
                        activity.uiHandler.sendMessage(message);
                    }
                }
            }
        }, 1L);
    }
}
