/*
 * Closes the download progress dialog when a download ends. It then either imports the saved file
 * into BraviNixActivityOld or logs the error and shows a floating tip.
 */
package app.bravinix.listeners;

import android.util.Log;

import com.downloader.Error;
import com.downloader.OnDownloadListener;

import app.dialog.ProgressDialog;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

/**
 * This is the download result callback: onDownloadComplete on success, onError on failure. Both close the
 * progress dialog first.
 */
public class OldDownloadCallback implements OnDownloadListener {
  public final BraviNixActivityOld activity;
  public final ProgressDialog progressDialog;
  public final String dir;
  public final String fileName;

  public OldDownloadCallback(BraviNixActivityOld activity, ProgressDialog progressDialog, String dir, String fileName) {
    this.activity = activity;
    this.progressDialog = progressDialog;
    this.dir = dir;
    this.fileName = fileName;
  }

  @Override
  public void onDownloadComplete() {
    // Dismissed before importing, so the dialog is already gone while importFile runs.
    progressDialog.dismiss();
    // The path is a plain concatenation, so dir must end with a separator.
    activity.importFile(dir + fileName);
  }

  @Override
  public void onError(Error error) {
    progressDialog.dismiss();
    // The downloader Error's toString is logged under the tag "Download failed".
    Log.e("Download failed", error.toString());
    String message = activity.getString(R.string.dl_err);
    activity.showFloatingTip(message, null);
  }
}
