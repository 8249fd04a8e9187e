/*
 * Runs on every dismissal of an AudioPlayerDialog. It stops any playback, then saves a changed
 * name or clears the new-item flag, reporting either change once through onItemChanged. It ends
 * with onDismiss whenever a listener is set.
 */
package app.audio.dialog;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final AudioPlayerDialog dialog;

    public DialogDismissListener(AudioPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (dialog.playState != AudioPlayerDialog.PlayState.stop) {
            dialog.stopPlayback();
        }

        String newName = dialog.nameField.getText().toString().trim();
        boolean modified = false;

        // Names are compared after trimming, so "  Song " against "Song" is no change; an empty
        // field keeps the old name.
        if (newName.length() > 0 && newName.compareTo(dialog.audioFile.fileName) != 0) {
            dialog.audioFile.fileName = newName;
            modified = true;
        }

        if (dialog.audioFile.newItem) {
            dialog.audioFile.newItem = false;
            modified = true;
        }

        if (dialog.listener != null && modified) {
            dialog.listener.onItemChanged(dialog.audioFile);
        }

        if (dialog.listener != null) {
            dialog.listener.onDismiss();
        }
    }
}
