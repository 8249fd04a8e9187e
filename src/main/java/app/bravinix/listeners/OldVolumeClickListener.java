/*
 * Opens a seek dialog for the volume value of the BraviNixActivityOld filter, on a bar of 0 to 600
 * hundredths. Changes are applied live by OldVolumeSeekBarListener, and the dialog's confirm
 * button is wired to OldResetVolumeClickListener.
 */
package app.bravinix.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import app.effect.ValueSeekDialog;

public class OldVolumeClickListener implements View.OnClickListener {

  public final BraviNixActivityOld activity;
  public OldVolumeClickListener(BraviNixActivityOld activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(View view) {
    // Nothing to adjust without a filter.
    if (activity.filter == null) {
      return;
    }
    String title = activity.getResources().getString(R.string.global_tempo_change);
      /* Pop up value seek dialog */
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    ValueSeekDialog dialog = new ValueSeekDialog(activity, R.style.AppDialog);
    View dialogView = inflater.inflate(R.layout.dialog_value_seek, null);
    // The layout is inflated with no parent and added here, which must come before initViews,
    // since that looks the bar, text and button up in the added content.
    dialog.addContentView(dialogView, new LinearLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
        android.view.ViewGroup.LayoutParams.MATCH_PARENT)
    );
    dialog.initViews();
    WindowManager.LayoutParams layoutPar = dialog.getWindow().getAttributes();
    // Narrows the dialog to 90% of the screen width, e.g. 1080 px becomes 972.
    layoutPar.width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.90f);
    dialog.getWindow().setAttributes(layoutPar);
    if (title != null) {
      TextView titleView = dialogView.findViewById(R.id.text_title);
      titleView.setText(title);
    }
    // The bar works in hundredths of rate: 600 is 6.00. Rate 1.25 → 125, and 1.239 truncates to
    // 123.
    dialog.valueSeekBar.setMax(600.0f);
    dialog.valueSeekBar.setMin(0);
    dialog.valueSeekBar.setProgress((int) (activity.filter.volume * 100));
    // The text shows the exact rate, so it can differ from the truncated bar position.
    String displayString = activity.formatTwoDecimals(activity.filter.volume);
    dialog.valueView.setText(displayString);
    // Listeners are attached only after the initial progress and text are set, so those setup
    // calls reach no listener.
    dialog.valueSeekBar.setOnRMSeekBarChangeListener(new OldVolumeSeekBarListener(activity, dialog));
    dialog.confirmButton.setOnClickListener(new OldResetVolumeClickListener(activity, dialog));
    dialog.show();
  }
}
