/*
 * Applies one undo step to the activity's project. Playback is paused for the edit and resumed
 * only if it was playing. After the step, it updates the save notice, player, play cursor, layout
 * and scroll position.
 */
package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.audio.editor.record.ProjectManager;

public class ClipUndoClickListener implements View.OnClickListener {

    private final BraviNixActivity activity;

    public ClipUndoClickListener(BraviNixActivity editActivity) {
        activity = editActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.project != null) {
            // Only a PLAY state is resumed afterwards; any other state is left as it was.
            boolean wasPlaying = false;
            if (activity.getPlayState() == ProjectManager.PlayState.PLAY) {
                activity.pausePlayback();
                wasPlaying = true;
            }

            activity.project.Undo(activity.project.handle);
            activity.sendSaveChangeNotice();
            activity.getVisibleLength();
            // The player is closed and the cursor synced before resumePlay runs.
            activity.closePlayer();
            activity.syncPlayCursor();
            if (wasPlaying) {
                activity.resumePlay();
            }

            activity.refreshLayout();
            activity.scrollToCursor();
        }
    }
}
