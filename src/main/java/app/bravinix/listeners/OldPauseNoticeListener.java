/*
 * Pause listener that OldDownloadClickListener attaches to each download request. It keeps nothing
 * and does nothing.
 */
package app.bravinix.listeners;

import com.downloader.OnPauseListener;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

/**
 * The pause notice is ignored.
 */
public class OldPauseNoticeListener implements OnPauseListener {

  public OldPauseNoticeListener(BraviNixActivityOld activity) {
  }
  @Override
  public void onPause() {
    // Do nothing
  }
}
