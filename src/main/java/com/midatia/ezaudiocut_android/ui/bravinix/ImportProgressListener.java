/*
 * Passes AudioProcessor progress to an import dialog. When processing finishes, it dismisses the
 * dialog and posts an ImportDoneRunnable on the activity's uiHandler, which reads sourcePath and
 * displayName from this listener to insert the audio.
 */
package com.midatia.ezaudiocut_android.ui.bravinix;

import app.audio.edit.ProcessCallback;
import app.dialog.ProgressDialog;

public class ImportProgressListener implements ProcessCallback {
    public final BraviNixActivityOld activity;
    public final ProgressDialog dialog;
    public final String sourcePath;
    public final String displayName;

    public ImportProgressListener(BraviNixActivityOld activity, ProgressDialog dialog,
                                  String sourcePath, String displayName) {
        this.activity = activity;
        this.dialog = dialog;
        this.sourcePath = sourcePath;
        this.displayName = displayName;
    }

    @Override
    public void onProgress(float value) {
        // The progress fraction becomes a whole percent; for example, 0.375 shows 37.
        int i = (int) (value * 100.0f);
        dialog.setProgress(i);
    }

    @Override
    public void onFinished(Boolean success, Boolean useOutput, String outputPath) {
        dialog.dismiss();
        activity.uiHandler.postDelayed(
                new ImportDoneRunnable(this, success, useOutput, outputPath), 1L);
    }
}
