/*
 * Rewind button handler. With a project open, it ends any recording, moves the head back by a
 * fixed sample count, resyncs the player, scrolls to centre the head and restarts playback.
 */
package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

/**
 * Moves the play head 220500 samples back.
 */
public class OldRewindClickListener implements View.OnClickListener {
    /** The activity instance */
    public final BraviNixActivityOld activity;
    
    public OldRewindClickListener(BraviNixActivityOld activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        if (activity.project != null) {
            // Stop the recording first.
            if (activity.playState == BraviNixActivityOld.PlayState.record) {
                // Recording is finished before the head moves.
                activity.finishRecording();
            }

            // The head moves 220500 samples back and is clamped at 0, e.g. a cursor at 100000 goes
            // to 0.
            final long pos = Math.max(0L, activity.getPlayCursor() - 220500L);

            // The head is set before syncPlayerPosition, so the player picks up the new position.
            activity.setHeadPosition(pos);

            activity.syncPlayerPosition();
            // Scroll so that the play head is centred.
            long scroll = pos - (activity.getViewDuration() / 2L);
            // scroll goes negative when pos is under half the view duration, e.g. pos 0 with a
            // view of 441000 gives -220500, and it is passed to SetCurUnitPos unclamped.
            activity.project.SetCurUnitPos(activity.project.handle, scroll);
            // Playback starts whatever the play state was before the click.
            activity.startPlayback();
            activity.refreshAll();
        }

        // This runs even without a project, and runs a second time when there is one.
        activity.refreshAll();
    }
}
