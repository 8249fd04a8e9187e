/*
 * When run, shows a confirmation dialog whose title, message and button labels all come from the
 * activity's string resources. Confirming hands control to NoiseReductionListener, which starts
 * the processing. Cancelling goes to CancelClickListener, which does nothing.
 */
package app.bravinix.listeners;

import android.app.AlertDialog;

import app.ui.ad.ActionCallback;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

public class ConfirmDialogCallback implements ActionCallback {
  public final BraviNixActivity activity;
  public ConfirmDialogCallback(BraviNixActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    String title = activity.getString(R.string.clean_remove);
    String positive = activity.getString(R.string.confirm);
    String negative = activity.getString(R.string.cancel);
    String message = activity.getString(R.string.audio_release);
    // A fresh dialog is built and shown on every run, so running the callback twice shows two
    // dialogs.
    new AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positive, new NoiseReductionListener(activity))
        .setNegativeButton(negative, new CancelClickListener(activity))
        .create()
        .show();
  }
}
