package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

/**
 * The notice is ignored.
 */
public class NoOpCallback implements g.d.f_2 {
  public NoOpCallback(BraviNixActivityOld activity) {
  }

  @Override
  public void a() {
    // Do nothing
  }
}
