/*
 * Keeps the export format chosen in the settings dialog's radio group: the checked id picks an
 * AppPrefs format, which is stored on the dialog, saved under exportFormat, and then shown by
 * refreshing the dialog's info.
 */
package app.bravinix.listeners;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.midatia.ezaudiocut_android.R;

import app.audio.editor.record.AppPrefs;

public class FormatCheckedListener implements RadioGroup.OnCheckedChangeListener {
	public final ExportSettingsDialog dialogHost;

	public FormatCheckedListener(ExportSettingsDialog dialog) {
		dialogHost = dialog;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.radioMp3) {
			dialogHost.format = AppPrefs.RecordFormat.mp3;
		} else if (checkedId == R.id.radioAac) {
			dialogHost.format = AppPrefs.RecordFormat.aac;
		} else if (checkedId == R.id.radioWav) {
			dialogHost.format = AppPrefs.RecordFormat.wav;
		}
		// An id other than the three buttons leaves the previous format, and that value is saved
		// again.
		AppPrefs prefs = AppPrefs.get();
		SharedPreferences.Editor editor = prefs.prefs.edit();
		editor.putString("exportFormat", dialogHost.format.toString());
		// commit writes synchronously, so the preference is stored before updateInfo runs.
		editor.commit();
		dialogHost.updateInfo();
	}

}
