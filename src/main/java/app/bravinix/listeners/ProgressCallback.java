package app.bravinix.listeners;

import com.downloader.OnProgressListener;
import com.downloader.Progress;

import app.dialog.ProgressDialog;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

public class ProgressCallback implements OnProgressListener {
  public final ProgressDialog progressDialog;
  public ProgressCallback(BraviNixActivityOld activity, ProgressDialog progressDialog) {
    this.progressDialog = progressDialog;
  }

  @Override
  public void onProgress(Progress progress) {
    // The float cast avoids integer division: 250 of 1000 bytes gives 25. If totalBytes is 0, the result casts
    // to Integer.MAX_VALUE or to 0.
    int percentage = (int) ((float) progress.currentBytes / progress.totalBytes * 100.0F);
    progressDialog.setProgress(percentage);
  }
}
