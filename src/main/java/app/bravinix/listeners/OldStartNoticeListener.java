/*
 * Start-or-resume listener that OldDownloadClickListener attaches to each download. It stores
 * nothing from the activity it is given.
 */
package app.bravinix.listeners;

import com.downloader.OnStartOrResumeListener;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

/**
 * The notice is ignored.
 */
public class OldStartNoticeListener implements OnStartOrResumeListener {
  public OldStartNoticeListener(BraviNixActivityOld activity) {
  }

  @Override
  public void onStartOrResume() {
    // Do nothing
  }
}
