/*
 * Seek bar listener installed by OldTempoDialogAction. A user move becomes a filter speed of
 * progress / 100, which is applied and shown in the effect label and in the dialog's value text.
 * Touch start and stop are ignored, so every user change applies at once rather than on release.
 */
package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;
import com.midatia.ezaudiocut_android.ui.common.RMSeekBar;

import app.effect.ValueSeekDialog;

/**
 * Seek bar listener that applies the speed value of the filter.
 */
public class OldTempoSeekBarListener implements RMSeekBar.OnRMSeekBarChangeListener {
    /** The activity instance */
    public final BraviNixActivityOld activity;
    /** The ValueSeekDialog instance */
    public final ValueSeekDialog dialog;
    
    /** Constructor */
    public OldTempoSeekBarListener(BraviNixActivityOld activity, ValueSeekDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Callback when the seek bar's current progress changes.
     */
    @Override
    public void onProgressChanged(RMSeekBar arg0, float progress, boolean fromUser) {
        // Progress is speed × 100, so 150 becomes speed 1.50.
        final float gainValue = progress / 100.0f;
        // Only user moves change the filter. Progress set from code, such as the reset to 100,
        // does not write the speed again.
        if (fromUser) {
            // The bar's min and max of 50 and 300, set by OldTempoDialogAction, give speeds from
            // 0.5 to 3.0 here.
            activity.filter.speed = gainValue;
            // update() runs after the speed is set and before the effect text is refreshed.
            activity.filter.update();

            activity.updateEffectText();

            // Update the value text view.
            dialog.valueView.setText(activity.formatTwoDecimals(gainValue));
        }
    }

    /**
     * Empty callback when the user stops touching the seek bar.
     */
    @Override
    public void onStopTrackingTouch(RMSeekBar arg0) {
        // Empty.
    }
    
    /**
     * Empty callback when the user starts touching the seek bar.
     */
    @Override
    public void onStartTrackingTouch(RMSeekBar arg0) {
        // Empty.
    }
}
