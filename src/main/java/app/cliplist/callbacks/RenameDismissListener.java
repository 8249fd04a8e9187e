/*
 * Any dismissal counts as confirming the rename; there is no separate confirm step.
 */
package app.cliplist.callbacks;

import android.content.DialogInterface;

public class RenameDismissListener implements DialogInterface.OnDismissListener {
    final RenameClipDialog dialog;

    public RenameDismissListener(RenameClipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        String inputFileName = this.dialog.nameInput.getText().toString().trim();
        // Example: "  Song " trims to "Song", and nothing happens if the clip is already "Song".
        // An empty input keeps the old name. The name is set on the clip even when callback is
        // null, but then it is not saved.
        if(inputFileName.length() > 0 && inputFileName.compareTo(this.dialog.clip.fileName) != 0) {
            this.dialog.clip.fileName = inputFileName;
            if(this.dialog.callback != null) {
                ((RenameCallback) this.dialog.callback).fragment.clipDao.saveClip(this.dialog.clip);
            }
        }
    }
}
