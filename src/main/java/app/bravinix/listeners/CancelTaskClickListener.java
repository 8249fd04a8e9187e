/*
 * Cancels the activity's PRDownloader download when a dialog button is pressed, reading the id
 * from the activity at click time.
 */
package app.bravinix.listeners;

import android.content.DialogInterface;

import com.downloader.PRDownloader;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

public class CancelTaskClickListener implements DialogInterface.OnClickListener {

	public final BraviNixActivityOld activity;

	public CancelTaskClickListener(BraviNixActivityOld activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// A zero or negative id is skipped, so no cancel call is made.
		if (activity.downloadId > 0)
			PRDownloader.cancel(activity.downloadId);
	}

}
