/*
 * Closes the owning dialog on click; DialogDismissListener then stops playback and saves any
 * rename.
 */
package app.audio.dialog;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {
    public final AudioPlayerDialog dialog;

    public CancelClickListener(AudioPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
