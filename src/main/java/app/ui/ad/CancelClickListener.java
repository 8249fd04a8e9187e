/*
 * Click handler for the cancel button: it dismisses the dialog, then, if a listener is set, starts
 * a purchase from that listener's activity.
 */
package app.ui.ad;

import android.view.View;

import app.billing.AppSettings;

public class CancelClickListener implements View.OnClickListener {

    public final AdDialog dialog;

    public CancelClickListener(AdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.listener != null) {
            AppSettings.getInstance().startPurchase(((DialogAction) dialog.listener).activity);
        }
    }
}
