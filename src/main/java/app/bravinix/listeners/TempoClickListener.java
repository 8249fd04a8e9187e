/*
 * Handles a tap on the tempo control by handing AppHelpers.showRewardedThen a new
 * TempoDialogListener for the same activity. That listener opens the tempo dialog once it runs,
 * and each tap builds a fresh one.
 */
package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import g.e.b.a.g.a.AppHelpers;

/**
 * Opens the dialog handled by TempoDialogListener.
 */
public class TempoClickListener implements View.OnClickListener {
    public final BraviNixActivity activity;
    
    /**
     * @param activity The activity instance.
     */
    public TempoClickListener(BraviNixActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Unlike NoiseReductionToolListener, this does not check canEditAudio first.
        AppHelpers.showRewardedThen(activity, new TempoDialogListener(activity));
    }
}
