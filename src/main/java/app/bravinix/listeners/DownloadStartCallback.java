package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

/**
 * The download-start notice is ignored.
 */
public class DownloadStartCallback implements g.d.b {
  public DownloadStartCallback(BraviNixActivityOld activity) {
  }
  @Override
  public void a() {
    // Do nothing
  }
}
