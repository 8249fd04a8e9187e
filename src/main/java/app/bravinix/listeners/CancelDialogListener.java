/*
 * Handles a dialog's negative button by doing nothing more; the constructor accepts the activity
 * but keeps no reference to it.
 */
package app.bravinix.listeners;

import android.content.DialogInterface;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

public class CancelDialogListener implements DialogInterface.OnClickListener {

    public CancelDialogListener(BraviNixActivityOld activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
