/*
 * On click, stops any recording and moves the head cursor five seconds back, clamped at zero, then
 * centers the view on it, resumes playback and refreshes.
 */
package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.audio.editor.record.ProjectManager;

public class RewindClickListener implements View.OnClickListener {
	public final BraviNixActivity activity;

	public RewindClickListener(BraviNixActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.project != null) {
			if (activity.getPlayState() == ProjectManager.PlayState.RECORD) {
				activity.stopRecording();
			}
			// five seconds at 44.1 kHz
			long dur = 5 * 44100;
			long pos = activity.getCursorPosition();
			pos = Math.max(0, pos - dur);
			activity.setHeadCursorPosition(pos);
			activity.syncPlayCursor();
			// The unit position starts half a visible length before the cursor so the cursor sits
			// mid-view; near the start this value is negative.
			pos = pos - (activity.getVisibleLength() / 2);
			activity.project.SetCurUnitPos(activity.project.handle, pos);
			activity.resumePlay();
			activity.refreshAll();
		}
		activity.refreshAll();
	}

}
