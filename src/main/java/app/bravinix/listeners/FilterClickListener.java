/*
 * Tap handler for the filter tool. Unless the activity is recording, it passes an
 * OpenFilterListener bound to the activity to AppHelpers.showRewardedThen.
 */
package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.audio.editor.record.ProjectManager;
import g.e.b.a.g.a.AppHelpers;

public class FilterClickListener implements View.OnClickListener {
    private final BraviNixActivity activity;

    public FilterClickListener(BraviNixActivity editActivity) {
        activity = editActivity;
    }

    @Override
    public void onClick(View v) {
        // Taps made while recording are ignored.
        if (activity.getPlayState() != ProjectManager.PlayState.RECORD) {
            // A new listener is made on each tap and holds only the activity.
            OpenFilterListener listener = new OpenFilterListener(activity);
            AppHelpers.showRewardedThen(activity, listener);
        }
    }

}
