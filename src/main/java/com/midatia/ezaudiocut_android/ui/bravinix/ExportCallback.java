package com.midatia.ezaudiocut_android.ui.bravinix;

import app.dialog.ProgressDialog;
import app.audio.edit.ProcessCallback;

/**
 * Receives progress and the result of an AudioProcessor import and hands the result to
 * ExportFinishTask on the activity's main-thread handler.
 */
public class ExportCallback implements ProcessCallback {
    public final BraviNixActivity activity;
    public final ProgressDialog dialog;
    public final String sourcePath;
    public final String outputName;

    public ExportCallback(BraviNixActivity activity, ProgressDialog _dlg, String sFilePath, String sFileName) {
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
        ExportFinishTask task = new ExportFinishTask(this, success, usePcm, replaceFilePath);
        // Posted so the project insert and UI updates run on the main thread after the dialog has
        // closed.
        this.activity.uiHandler.postDelayed(task, 1);
    }
}
