/*
 * Volume-slider listener that keeps the settings dialog and the gain title prefix built for it in
 * VolumeSettingsDialog.initViews.
 */
package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.filter.RMVolumeSliderView;

public class VolumeSliderListener implements RMVolumeSliderView.VolumeListener {
  public final VolumeSettingsDialog dialog;
  public final String label;
  public VolumeSliderListener(VolumeSettingsDialog dialog, String label) {
    this.dialog = dialog;
    this.label = label;
  }

}
