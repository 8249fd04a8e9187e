/*
 * Toggles playback from one button: while playing it stops, while stopped it resumes, and the
 * screen is refreshed afterwards whenever a project is loaded.
 */
package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.audio.editor.record.ProjectManager;

public class PlayStopClickListener implements View.OnClickListener {
	public final BraviNixActivity activity;

	public PlayStopClickListener(BraviNixActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.project == null) {
			return;
		}
		// getPlayState is read for each test; a state other than PLAY or STOP does neither action
		// but still refreshes.
		if (activity.getPlayState() == ProjectManager.PlayState.PLAY) {
			activity.stopPlayback();
		} else if (activity.getPlayState() == ProjectManager.PlayState.STOP) {
			// at the end of the clip playback restarts from the beginning
			if (activity.project.getHeadCursor() >= activity.project.getLength()) {
				activity.project.SetHeadCursor(activity.project.handle, 0);
			} else if (activity.trackScroll.isFlinging()) {
				activity.trackScroll.settleScroll();
			}
			activity.resumePlay();
		}
		activity.refreshAll();
	}

}
