/*
 * Closes the export settings dialog it was built with whenever the clicked view is tapped.
 */
package app.bravinix.listeners;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {
	public final ExportSettingsDialog dialog;

	public DismissClickListener(ExportSettingsDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}

}
