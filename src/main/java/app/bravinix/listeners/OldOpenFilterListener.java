/*
 * Action callback that opens FilterActivity over the editor. OldFilterClickListener passes it to
 * AppHelpers.showRewardedThen.
 */
package app.bravinix.listeners;

import android.content.Intent;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;
import com.midatia.ezaudiocut_android.ui.filter.FilterActivity;

import app.ui.ad.ActionCallback;

public class OldOpenFilterListener implements ActionCallback {
    private final BraviNixActivityOld activity;

    public OldOpenFilterListener(BraviNixActivityOld activityOld) {
        activity = activityOld;
    }

    @Override
    public void run() {
        // Marks the activity inactive before FilterActivity starts. Nothing in this class sets the
        // flag back.
        activity.isActive = false;
        // The Intent names FilterActivity explicitly and carries no extras, and startActivity is
        // called on the editor activity itself.
        Intent intent = new Intent();
        intent.setClass(activity, FilterActivity.class);
        activity.startActivity(intent);
    }
}
