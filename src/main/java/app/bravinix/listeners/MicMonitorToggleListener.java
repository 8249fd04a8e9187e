/*
 * Handles the mic-monitor switch in the volume dialog. Turning it on without a connected headset
 * is reverted and a short toast asks for one. Whatever state results is then stored under
 * "isMicphoneOut", and a "MIC_MONITOR_STATUS_CHANGE" broadcast announces the change.
 */
package app.bravinix.listeners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.midatia.ezaudiocut_android.EZAudioCutAPP;
import com.midatia.ezaudiocut_android.R;

import app.audio.editor.record.AppPrefs;

public class MicMonitorToggleListener implements CompoundButton.OnCheckedChangeListener {
  public final VolumeSettingsDialog dialog;
  public MicMonitorToggleListener(VolumeSettingsDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean newState) {
    if (newState) {
      // Check if we are using headset
      EZAudioCutAPP application = (EZAudioCutAPP)EZAudioCutAPP.appContext;
      if (!application.isHeadsetConnected()) {
        // Mic monitoring is only allowed with a headset
        compoundButton.setChecked(false);
        // Resetting the local value keeps this outer call from storing true after the switch was
        // turned back off.
        newState = false;
        // Show toast hint
        String message = dialog.getContext().getString(R.string.plz_use_headset);
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(dialog.getContext(), message, duration);
        toast.show();
      }
    }
    SharedPreferences.Editor editor = AppPrefs.get().prefs.edit();
    editor.putBoolean("isMicphoneOut", newState);
    editor.commit();
    // Sent on every change, off as well as on, and only after the commit has written the new
    // value.
    Intent statusChange = new Intent("MIC_MONITOR_STATUS_CHANGE");
    dialog.getContext().sendBroadcast(statusChange);
  }
}
