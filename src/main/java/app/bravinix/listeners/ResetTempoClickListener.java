/*
 * Puts the filter speed, the dialog bar and the value text back to 1.0 together, so the three stay
 * in step.
 */
package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.effect.ValueSeekDialog;

/**
 * Resets the tempo to 1.0. Bar progress 100 matches the divide-by-100 scale in
 * TempoSeekListener.
 */
public class ResetTempoClickListener implements View.OnClickListener {
	public final BraviNixActivity activity;
	public final ValueSeekDialog dialog;

	public ResetTempoClickListener(BraviNixActivity activity,
			ValueSeekDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.filter.speed = 1.0f;
		activity.filter.update();
		// Progress 100 here must match the tempo range that TempoDialogListener sets, 50 to 300,
		// so that 1.0 is a reachable bar position.
		dialog.valueSeekBar.setProgress(100.0f);
		activity.updateEffectSummary();
		dialog.valueView.setText(activity.formatFloat(1.0f));
	}

}
