/*
 * Dialog listener pairing the activity that click handlers use for purchases and ads with a
 * callback.
 */
package app.ui.ad;

import android.app.Activity;

public class DialogAction implements AdDialog.DialogListener {
    public final Activity activity;
    public final ActionCallback callback;

    public DialogAction(Activity activity, ActionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
