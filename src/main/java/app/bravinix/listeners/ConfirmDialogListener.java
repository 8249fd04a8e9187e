/*
 * Asks the user to confirm before noise reduction runs. run() builds and shows an AlertDialog
 * whose positive button hands off to NoiseReductionClickListener and whose negative button uses
 * the do-nothing CancelDialogListener.
 */
package app.bravinix.listeners;

import android.app.AlertDialog;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import app.ui.ad.ActionCallback;

public class ConfirmDialogListener implements ActionCallback {

    public final BraviNixActivityOld activity;

    public ConfirmDialogListener(BraviNixActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String title = activity.getString(R.string.msg_ci_25);
        String message = activity.getString(R.string.msg_ci_1);
        String positive = activity.getString(R.string.msg_ci_9);
        String negative = activity.getString(R.string.msg_cm_0);

        // The dialog is not stored anywhere; after show() only its button listeners act on the
        // activity.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new NoiseReductionClickListener(activity))
                .setNegativeButton(negative, new CancelDialogListener(activity))
                .create()
                .show();
    }
}
