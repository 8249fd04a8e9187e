/*
 * A no-op cancel listener for BraviNixActivityOld downloads. The activity passed in is dropped, so
 * a cancel changes nothing.
 */
package app.bravinix.listeners;

import com.downloader.OnCancelListener;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

/**
 * The download-cancel notice is ignored.
 */
public class OldCancelNoticeListener implements OnCancelListener {
  public OldCancelNoticeListener(BraviNixActivityOld activity) {
  }
  @Override
  public void onCancel() {
    // Do nothing
  }
}
