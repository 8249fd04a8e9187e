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
    final BraviNixActivity target = activity;
    String prmMessage = target.getString(R.string.clean_remove);
    String prmPositive = target.getString(R.string.confirm);
    String prmNegative = target.getString(R.string.cancel);
    String message = target.getString(R.string.audio_release);
    new AlertDialog.Builder(target)
        .setTitle(prmMessage)
        .setMessage(message)
        .setPositiveButton(prmPositive, new NoiseReductionListener(target))
        .setNegativeButton(prmNegative, new CancelClickListener(target))
        .create()
        .show();
  }
}
