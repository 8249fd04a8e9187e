/*
 * Drives the tempo live from the bar of the dialog built by TempoDialogListener. Each user change
 * is divided by 100, written to the filter's speed, applied with update and updateEffectSummary,
 * and shown as text.
 */
package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;
import com.midatia.ezaudiocut_android.ui.common.RMSeekBar;

import app.effect.ValueSeekDialog;

/**
 * Applies the tempo live while the user drags the bar.
 */
public class TempoSeekListener implements RMSeekBar.OnRMSeekBarChangeListener {
	public final BraviNixActivity activity;
	public final ValueSeekDialog dialog;

	public TempoSeekListener(BraviNixActivity activity, ValueSeekDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onProgressChanged(RMSeekBar seekBar, float progress, boolean fromUser) {
		// Progress arrives as a float, so a fractional bar position keeps its fraction, e.g. 123.5
		// gives 1.235.
		float tempo = progress;
		// Progress is in hundredths: 150 gives a tempo of 1.5.
		tempo /= 100;
		// Changes made from code are ignored, so only user drags reach the filter.
		if (fromUser) {
			// The filter is non-null here, because TempoDialogListener opens the dialog only when
			// it exists.
			activity.filter.speed = tempo;
			activity.filter.update();
			activity.updateEffectSummary();
			dialog.valueView.setText(activity.formatFloat(tempo));
		}
	}

	@Override
	public void onStartTrackingTouch(RMSeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(RMSeekBar seekBar) {
	}

}
