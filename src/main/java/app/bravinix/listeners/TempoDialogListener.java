/*
 * Runs as an ActionCallback, reached from TempoClickListener through AppHelpers.showRewardedThen,
 * and opens the tempo seek dialog. It inflates the shared dialog_value_seek layout and fits the
 * window to the screen. It then sets a 50 to 300 bar at the filter's current speed and wires
 * TempoSeekListener for live changes and ResetTempoClickListener on the confirm button.
 */
package app.bravinix.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.effect.ValueSeekDialog;
import app.ui.ad.ActionCallback;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

/**
 * Opens a seek dialog for the filter tempo (speed). It does nothing until a filter exists.
 */
public class TempoDialogListener implements ActionCallback {
	public final BraviNixActivity activity;

	public TempoDialogListener(BraviNixActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.filter == null) {
			return;
		}

		String title = activity.getResources().getString(R.string.fx_gain_change_label);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ValueSeekDialog seekDialog = new ValueSeekDialog(activity, R.style.AppDialog);
		View layout = inflater.inflate(R.layout.dialog_value_seek, null);
		seekDialog.addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// Must follow addContentView, because initViews finds the bar, text and button in the
		// content added so far.
		seekDialog.initViews();

		WindowManager.LayoutParams params = seekDialog.getWindow().getAttributes();
		// Narrows the dialog to 90% of the screen width, for example 1000 becomes 900.
		params.width = (int) (seekDialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.9f);
		seekDialog.getWindow().setAttributes(params);

		if (title != null)
			((TextView) layout.findViewById(R.id.text_title)).setText(title);

		// The bar runs from 50 to 300. TempoSeekListener divides by 100, so this is a tempo of
		// 0.5 to 3.0.
		seekDialog.valueSeekBar.setMin(50.0f);
		seekDialog.valueSeekBar.setMax(300.0f);

		// Tempo is stored as a factor, so 1.25 becomes progress 125. The cast drops any further
		// fraction.
		int progress = (int) (activity.filter.speed * 100);
		seekDialog.valueSeekBar.setProgress(progress);
		// The text is formatted from speed itself, so it can show more precision than the
		// truncated bar, e.g. 1.239 against progress 123.
		seekDialog.valueView.setText(activity.formatFloat(activity.filter.speed));

		// Listeners are attached last, so the setProgress and setText calls above reach no
		// listener.
		seekDialog.valueSeekBar
				.setOnRMSeekBarChangeListener(new TempoSeekListener(activity, seekDialog));
		seekDialog.confirmButton
				.setOnClickListener(new ResetTempoClickListener(activity, seekDialog));

		seekDialog.show();
	}

}
