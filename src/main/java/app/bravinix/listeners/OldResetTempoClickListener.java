/*
 * Confirm-button handler of the tempo seek dialog opened by OldTempoDialogAction. It writes speed
 * 1.0 to the activity's filter and applies it. It then moves the dialog's seek bar and value text
 * to match, so the dialog and the filter agree.
 */
package app.bravinix.listeners;

import android.view.View;

import app.effect.ValueSeekDialog;

import com.midatia.core.RMFilter;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

/**
 * Resets the filter speed to 1.0.
 */
public class OldResetTempoClickListener implements View.OnClickListener {
    /** The activity instance */
    public final BraviNixActivityOld activity;
    /** The ValueSeekDialog instance */
    public final ValueSeekDialog dialog;

    /**
     * Constructor.
     * @param activity The activity instance.
     * @param dialog The ValueSeekDialog instance.
     */
    public OldResetTempoClickListener(BraviNixActivityOld activity, ValueSeekDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        RMFilter filter = activity.filter;
        // Only the speed is reset; volume is left as it is.
        filter.speed = 1.0f;
        filter.update();
        // Progress 100 matches speed 1.0 at the × 100 scale. It is not a user change, so the seek
        // listener does not write the speed again.
        dialog.valueSeekBar.setProgress(100.0f);
        // The effect label is refreshed after update, so it shows the reset speed.
        activity.updateEffectText();
        dialog.valueView.setText(activity.formatTwoDecimals(1.0f));
    }
}
