package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

/**
 * The pause notice is ignored.
 */
public class PauseCallback implements g.d.d_2 {

  public PauseCallback(BraviNixActivityOld activity) {
  }
  @Override
  public void onPause() {
    // Do nothing
  }
}
