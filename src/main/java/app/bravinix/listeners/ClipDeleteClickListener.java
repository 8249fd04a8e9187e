/*
 * Deletes the selected range of the old activity's project, then updates the save notice, layout,
 * player streams and player position. If nothing is selected, it shows a short help toast instead.
 */
package app.bravinix.listeners;

import android.view.View;
import android.widget.Toast;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

public class ClipDeleteClickListener implements View.OnClickListener {
    private final BraviNixActivityOld activity;

    public ClipDeleteClickListener(BraviNixActivityOld activityOld) {
        activity = activityOld;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when no project is loaded.
        if (activity.project != null) {
            if (activity.hasSelection()) {
                activity.project.DeleteSelectRange(activity.project.handle);
                activity.sendSaveChangeNotice();
                activity.relayout();
                // The player streams are updated before the player position is synced.
                activity.updateStreamsInPlayer();
                activity.syncPlayerPosition();
            } else {
                Toast.makeText(activity.getApplicationContext(), R.string.CONIO_HELP_DELETE, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
