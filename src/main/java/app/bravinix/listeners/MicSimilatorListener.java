/*
 * Status-change listener for the mic simulator view that keeps a reference to the volume settings
 * dialog it was created for.
 */
package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.filter.RMMicSimilatorView;

public class MicSimilatorListener implements RMMicSimilatorView.StatusChangeListener {
  public final VolumeSettingsDialog dialog;
  public MicSimilatorListener(VolumeSettingsDialog dialog) {
    this.dialog = dialog;
  }

}
