/*
 * Receives pitch ratios from a PitchDialog, applies each one to the activity's filter, then
 * refreshes the effect label.
 */
package app.bravinix.listeners;

import app.effect.PitchDialog;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

public class OldPitchChangeListener implements PitchDialog.OnChangeListener {

    /**
     * The activity whose filter and effect label each change updates.
     */
    public final BraviNixActivityOld activity;

    public OldPitchChangeListener(
            BraviNixActivityOld activity
    ) {
        this.activity = activity;
    }

    @Override
    public void onChange(PitchDialog dialog, float ratio) {
        // Pitch is stored, then applied, then the label refreshed, so the label shows the value
        // now in effect.
        activity.filter.pitch = ratio;
        activity.filter.update();
        activity.updateEffectText();
    }
}
