/*
 * Progress goes straight to the dialog as a whole percent. On completion, the dialog is closed
 * first, and the result is then wrapped in an ImportFinishTask and posted to the activity's
 * uiHandler. The four fields are kept so that task can reach the activity, the source file and the
 * name to show for the inserted audio.
 */
package com.midatia.ezaudiocut_android.ui.bravinix;

import app.dialog.ProgressDialog;
import app.audio.edit.ProcessCallback;

/**
 * Receives progress and the result of an AudioProcessor import and hands the result to
 * ImportFinishTask on the activity's main-thread handler.
 */
public class ImportCallback implements ProcessCallback {
    public final BraviNixActivity activity;
    public final ProgressDialog dialog;
    /**
     * Inserted instead of the processor's output when the import reports usePcm false. outputName
     * becomes the mark name given to insertAudio.
     */
    public final String sourcePath;
    public final String outputName;

    public ImportCallback(BraviNixActivity activity, ProgressDialog _dlg, String sFilePath, String sFileName) {
        this.activity = activity;
        this.dialog = _dlg;
        this.sourcePath = sFilePath;
        this.outputName = sFileName;
    }

    @Override
    public void onProgress(float percent) {
        // percent runs 0 to 1; 0.42 shows as 42.
        this.dialog.setProgress((int)(percent*100));
    }

    @Override
    public void onFinished(Boolean success, Boolean usePcm, String replaceFilePath) {
        this.dialog.dismiss();
        ImportFinishTask task = new ImportFinishTask(this, success, usePcm, replaceFilePath);
        // Posted so the project insert and UI updates run on the main thread after the dialog has
        // closed.
        this.activity.uiHandler.postDelayed(task, 1);
    }
}
