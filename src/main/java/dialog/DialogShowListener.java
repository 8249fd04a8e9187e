/*
 * Runs on show because AlertDialog buttons exist only after the dialog is shown; before that
 * getButton returns null.
 */
package dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

/** Greys the close button of the relogin notice so that the login button stands out. */
public class DialogShowListener implements DialogInterface.OnShowListener {

    @Override
    public void onShow(DialogInterface dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
    }
}
