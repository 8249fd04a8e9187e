/*
 * Resets the volume effect to unity gain from the value dialog's reset button. It updates the
 * filter, the seek bar, the effect summary, the waveform and the displayed number.
 */
package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.effect.ValueSeekDialog;

public class ResetVolumeClickListener implements View.OnClickListener {

    public final BraviNixActivity activity;
    public final ValueSeekDialog dialog;

    public ResetVolumeClickListener(
            BraviNixActivity activity,
            ValueSeekDialog dialog
    ) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.filter.volume = 1.0f;
        activity.filter.update();
        // GainSeekBarListener ignores non-user changes, so the volume is applied here directly.
        dialog.valueSeekBar.setProgress(100.0f);
        activity.updateEffectSummary();
        activity.trackView.invalidate();
        String value = activity.formatFloat(1.0f);
        dialog.valueView.setText(value);
    }
}
