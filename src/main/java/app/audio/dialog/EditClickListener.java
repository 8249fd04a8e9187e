/*
 * Passes action 0 (edit) to the dialog's listener and then closes the dialog; with no listener
 * set, the click is ignored and the dialog stays open.
 */
package app.audio.dialog;

import android.view.View;

public class EditClickListener implements View.OnClickListener {
    public final AudioPlayerDialog dialog;

    public EditClickListener(AudioPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.listener != null) {
            dialog.listener.onAction(0);
            dialog.dismiss();
        }
    }
}
