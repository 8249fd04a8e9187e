package app.bravinix.listeners;

import com.downloader.OnCancelListener;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

/**
 * The download-start notice is ignored.
 */
public class DownloadStartCallback implements OnCancelListener {
  public DownloadStartCallback(BraviNixActivityOld activity) {
  }
  @Override
  public void onCancel() {
    // Do nothing
  }
}
