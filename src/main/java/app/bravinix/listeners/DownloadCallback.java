/*
 * Receives the outcome of a file download. In either case the progress dialog is dismissed first.
 * On success the activity loads the downloaded file. On failure the error is logged and a
 * localized tip is shown.
 */
package app.bravinix.listeners;

import android.util.Log;

import com.downloader.Error;
import com.downloader.OnDownloadListener;

import app.dialog.ProgressDialog;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

public class DownloadCallback implements OnDownloadListener {
    final BraviNixActivity activity;
    final ProgressDialog dialog;
    final String dir, fileName;

    public DownloadCallback(BraviNixActivity activity, ProgressDialog dialog, String dir, String fileName) {
        this.activity = activity;
        this.dialog = dialog;
        this.dir = dir;
        this.fileName = fileName;
    }

    @Override
    public void onDownloadComplete() {
        dialog.dismiss();
        // The path is plain concatenation with no separator added, so dir must end with a slash,
        // e.g. "/a/" + "b.mp3" gives "/a/b.mp3".
        activity.loadAudioFile(dir + fileName);
    }

    @Override
    public void onError(Error error) {
        dialog.dismiss();
        Log.e("Download failed", error.toString());
        String str = activity.getString(R.string.download_failed);
        activity.showTip(str, null);
    }
}
