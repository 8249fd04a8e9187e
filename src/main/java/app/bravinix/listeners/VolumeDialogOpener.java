/*
 * Opens the volume settings dialog on click. It inflates and attaches the layout, initializes the
 * dialog's views and widens its window to 90% of the screen. It then records the dialog in the
 * activity through a WeakReference, shows it, and asks the activity to refresh device info.
 */
package app.bravinix.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import java.lang.ref.WeakReference;

public class VolumeDialogOpener implements View.OnClickListener {
  public final BraviNixActivity activity;
  public VolumeDialogOpener(BraviNixActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(View view) {
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    VolumeSettingsDialog dialog = new VolumeSettingsDialog(activity, R.style.AppDialog);
    View contentView = inflater.inflate(R.layout.volume_settings_dlg, null);
    dialog.addContentView(contentView, new LinearLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
        android.view.ViewGroup.LayoutParams.MATCH_PARENT)
    );
    // addContentView in VolumeSettingsDialog already calls initViews, so after this line it has
    // run twice. Each run re-reads the preferences and installs new listeners.
    dialog.initViews();
    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
    // Narrows the window to 90% of the screen width, e.g. 1000 px → 900 px.
    layoutParams.width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.90f);
    dialog.getWindow().setAttributes(layoutParams);
    // The weak reference lets the activity reach the open dialog without keeping it from being
    // garbage collected.
    activity.infoViewRef = new WeakReference<>(dialog);
    dialog.show();
    // Called after show(), with infoViewRef already pointing at the visible dialog.
    activity.updateDeviceInfo();
  }
}
