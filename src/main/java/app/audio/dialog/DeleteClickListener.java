/*
 * Passes action 2 (delete) to the dialog's listener and then closes the dialog; with no listener
 * set, the click does nothing.
 */
package app.audio.dialog;

import android.view.View;

public class DeleteClickListener implements View.OnClickListener {
    public final AudioPlayerDialog dialog;

    public DeleteClickListener(AudioPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.listener != null) {
            dialog.listener.onAction(2);
            dialog.dismiss();
        }
    }
}
