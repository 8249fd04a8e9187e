/*
 * Handles a tap on the pitch control by handing AppHelpers.showRewardedThen a new
 * PitchDialogListener for the same activity. Whether and when that listener runs is up to
 * showRewardedThen, and each tap builds a fresh one.
 */
package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import g.e.b.a.g.a.AppHelpers;

/**
 * Opens the dialog handled by PitchDialogListener.
 */
public class PitchClickListener implements View.OnClickListener {
    /** The activity instance */
    public final BraviNixActivity activity;
    
    /**
     * Constructor.
     * @param activity The main activity instance;
     */
    public PitchClickListener(BraviNixActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Unlike NoiseReductionToolListener, this does not check canEditAudio first.
        AppHelpers.showRewardedThen(activity, new PitchDialogListener(activity));
    }
}
