/*
 * Applies the volume bar of the dialog opened by OldVolumeClickListener to the activity's filter
 * while the user drags, then redraws and updates the value text. Touch start and stop do nothing.
 */
package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;
import com.midatia.ezaudiocut_android.ui.common.RMSeekBar;

import app.effect.ValueSeekDialog;

public class OldVolumeSeekBarListener implements RMSeekBar.OnRMSeekBarChangeListener {
    private final BraviNixActivityOld activity;
    private final ValueSeekDialog dialog;

    public OldVolumeSeekBarListener(BraviNixActivityOld activity, ValueSeekDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onStartTrackingTouch(RMSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(RMSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(RMSeekBar seekBar, float progress, boolean fromUser) {
        // Only changes made by the user are applied to the filter.
        if (fromUser) {
            // Progress is in hundredths of the filter value, so 150 gives 1.5.
            float newValue = progress / 100.0F;
            // The filter is non-null here, because OldVolumeClickListener opens the dialog only
            // when it exists.
            activity.filter.volume = newValue;
            activity.filter.update();
            // The filter is updated first, so both refreshAll and the track view's invalidate draw
            // with the new value.
            activity.refreshAll();
            activity.trackView.invalidate();
            dialog.valueView.setText(activity.formatTwoDecimals(newValue));
        }
    }
}
