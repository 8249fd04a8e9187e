/*
 * Redoes the last undone project edit, stopping playback first, then rebuilding view duration,
 * player streams, player position, layout and scroll from the changed project.
 */
package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

public class RedoClickListener implements View.OnClickListener {
    public final BraviNixActivityOld activity;

    public RedoClickListener(BraviNixActivityOld activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (activity.project == null) {
            return;
        }
        if (activity.playState == BraviNixActivityOld.PlayState.play)
            activity.stopPlayback();
        activity.project.Redo(activity.project.handle);
        activity.sendSaveChangeNotice();

        // Streams are updated before the player position is synced, and layout is redone before
        // scrolling to the cursor.
        activity.getViewDuration();
        activity.updateStreamsInPlayer();
        activity.syncPlayerPosition();

        activity.relayout();
        activity.scrollToCursor();
    }
}
