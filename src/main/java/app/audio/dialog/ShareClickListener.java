/*
 * Passes action 1 (share) to the dialog's listener and then closes the dialog; with no listener
 * set, the click is ignored and the dialog stays open.
 */
package app.audio.dialog;

import android.view.View;

public class ShareClickListener implements View.OnClickListener {
    public final AudioPlayerDialog dialog;

    public ShareClickListener(AudioPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.listener != null) {
            dialog.listener.onAction(1);
            dialog.dismiss();
        }
    }
}
