package app.bravinix.listeners;

import com.downloader.OnStartOrResumeListener;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

/**
 * The notice is ignored.
 */
public class NoOpCallback implements OnStartOrResumeListener {
  public NoOpCallback(BraviNixActivityOld activity) {
  }

  @Override
  public void onStartOrResume() {
    // Do nothing
  }
}
