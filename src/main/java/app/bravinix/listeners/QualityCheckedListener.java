/*
 * Keeps the export quality chosen in the settings dialog's radio group: the checked id picks an
 * AppPrefs quality, which is stored on the dialog, saved under exportQuality, and then shown by
 * refreshing the dialog's info.
 */
package app.bravinix.listeners;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.midatia.ezaudiocut_android.R;

import app.audio.editor.record.AppPrefs;

public class QualityCheckedListener implements RadioGroup.OnCheckedChangeListener {
	public final ExportSettingsDialog dialogHost;

	public QualityCheckedListener(ExportSettingsDialog dialog) {
		dialogHost = dialog;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.radioQualityHigh) {
			dialogHost.quality = AppPrefs.AudioQuality.high;
		} else if (checkedId == R.id.radioQualityMedium) {
			dialogHost.quality = AppPrefs.AudioQuality.medium;
		} else if (checkedId == R.id.radioQualityLow) {
			dialogHost.quality = AppPrefs.AudioQuality.low;
		}
		// An id other than the three buttons leaves the previous quality, and that value is saved
		// again.
		AppPrefs prefs = AppPrefs.get();
		SharedPreferences.Editor editor = prefs.prefs.edit();
		editor.putString("exportQuality", dialogHost.quality.toString());
		// commit writes synchronously, so the preference is stored before updateInfo runs.
		editor.commit();
		dialogHost.updateInfo();
	}

}
