/*
 * Tap handler for the noise-reduction tool. When the activity allows editing, it sends the tap
 * through AppHelpers.showRewardedThen with a ConfirmDialogCallback bound to the activity.
 */
package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import g.e.b.a.g.a.AppHelpers;

/**
 * Clip confirm Onclicklistener.
 */
public class NoiseReductionToolListener implements View.OnClickListener {
    /** The activity instance */
    public final BraviNixActivity activity;
    
    /**
     * Clip confirm onclicklistener.
     * @param activity The activity instance.
     */
    public NoiseReductionToolListener(BraviNixActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // When editing is not allowed, the click does nothing.
        if (activity.canEditAudio()) {
            // A fresh callback is made on each tap, so no state carries over between taps.
            AppHelpers.showRewardedThen(activity, new ConfirmDialogCallback(activity));
        }
    }
}
