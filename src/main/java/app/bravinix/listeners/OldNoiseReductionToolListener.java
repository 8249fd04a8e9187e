/*
 * Click handler for the noise reduction tool. When the activity's canRecord check passes, it gives
 * a ConfirmDialogListener for the activity to AppHelpers.showRewardedThen.
 */
package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import g.e.b.a.g.a.AppHelpers;

public class OldNoiseReductionToolListener implements View.OnClickListener {
    final BraviNixActivityOld activity;

    public OldNoiseReductionToolListener(BraviNixActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // When canRecord() is false, the click does nothing.
        if(activity.canRecord()) {
            AppHelpers.showRewardedThen(activity, new ConfirmDialogListener(activity));
        }
    }
}
