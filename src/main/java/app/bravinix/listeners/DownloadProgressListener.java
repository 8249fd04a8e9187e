/*
 * Turns the downloader's byte counts into a whole percent on the given progress dialog. The
 * activity argument is unused.
 */
package app.bravinix.listeners;

import com.downloader.OnProgressListener;
import com.downloader.Progress;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.dialog.ProgressDialog;

public class DownloadProgressListener implements OnProgressListener {
    private final ProgressDialog progressDialog;

    public DownloadProgressListener(BraviNixActivity activity, ProgressDialog dialog) {
        progressDialog = dialog;
    }

    @Override
    public void onProgress(Progress progressInfo) {
        // The division is done in float, so 30 of 120 bytes gives 25 instead of truncating to 0.
        int percent = (int) (100.0F * (progressInfo.currentBytes / (float) progressInfo.totalBytes));
        // When totalBytes is 0, the float division gives NaN or infinity, and the int cast turns
        // that into 0 or Integer.MAX_VALUE.
        progressDialog.setProgress(percent);
    }
}
