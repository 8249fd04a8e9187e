package app.bravinix.listeners;

import android.app.AlertDialog;

import app.ui.ad.ActionCallback;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

/**
 * Asks for confirmation before the noise-reduction export. Only the positive button starts the
 * work.
 */
public class ConfirmDialogCallback implements ActionCallback {
  public final BraviNixActivity activity;
  public ConfirmDialogCallback(BraviNixActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    String prmMessage = activity.getString(R.string.clean_remove);
    String prmPositive = activity.getString(R.string.confirm);
    String prmNegative = activity.getString(R.string.cancel);
    String message = activity.getString(R.string.audio_release);
    new AlertDialog.Builder(activity)
        .setTitle(prmMessage)
        .setMessage(message)
        .setPositiveButton(prmPositive, new NoiseReductionListener(activity))
        .setNegativeButton(prmNegative, new CancelClickListener(activity))
        .create()
        .show();
  }
}
