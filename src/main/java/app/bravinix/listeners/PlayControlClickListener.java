/*
 * Drives playback from one button according to the activity's play state: while playing it pauses,
 * and when stopped or paused it starts. Before starting, a head cursor at the project length is
 * moved back to 0, and a running fling of the track scroll view is settled so the player follows
 * the view's final position. Without a project nothing happens; otherwise refreshAll runs after
 * any branch, including when no state matches.
 */
package app.bravinix.listeners;

import android.view.View;

import com.midatia.core.RMPrj;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

public class PlayControlClickListener implements View.OnClickListener {
    final BraviNixActivityOld activity;

    public PlayControlClickListener(BraviNixActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RMPrj prj = activity.project;
        if(prj == null) {
            return;
        }

        if(activity.playState == BraviNixActivityOld.PlayState.play) {
            activity.pausePlayback();
        } else if(activity.playState == BraviNixActivityOld.PlayState.stop) {
            // head at the end: start again from the beginning
            if(prj.getHeadCursor() == activity.project.getLength()) {
                activity.project.SetHeadCursor(activity.project.handle, 0);
            } else if(activity.trackScrollView.isFlinging()) {
                activity.trackScrollView.settleScroll();
                activity.syncPlayerPosition();
            }
            // In the stop branch the player position is synced after either cursor adjustment, and
            // also when neither applies, so playback always starts from the current head cursor.
            activity.syncPlayerPosition();
            activity.startPlayback();
        } else if(activity.playState == BraviNixActivityOld.PlayState.pause) {
            // Example: with a length of 5000 and the cursor at 5000, the cursor is set to 0 and
            // synced before playback starts. A cursor at 4999 keeps its position.
            if(prj.getHeadCursor() == activity.project.getLength()) {
                activity.project.SetHeadCursor(activity.project.handle, 0);
                activity.syncPlayerPosition();
            } else if(activity.trackScrollView.isFlinging()) {
                activity.trackScrollView.settleScroll();
                activity.syncPlayerPosition();
            }
            activity.startPlayback();
        }
        activity.refreshAll();
    }
}
