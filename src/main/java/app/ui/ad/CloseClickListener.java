/*
 * Click handler for the close control; it only dismisses the dialog, whether or not a listener is
 * set.
 */
package app.ui.ad;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {

    public final AdDialog dialog;

    public CloseClickListener(AdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.listener != null) {
            // Closing the dialog needs no further action.
        }
    }
}
