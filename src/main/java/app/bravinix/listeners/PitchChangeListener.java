/*
 * Applies a pitch ratio from the pitch dialog to the activity's filter: the value is stored,
 * update() applies it, and the effect summary is redrawn to show it.
 */
package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.effect.PitchDialog;

public class PitchChangeListener implements PitchDialog.OnChangeListener {
    public final BraviNixActivity activity;

    public PitchChangeListener(BraviNixActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChange(PitchDialog dialog, float ratio) {
        activity.filter.pitch = ratio;
        activity.filter.update();
        activity.updateEffectSummary();
    }

}
