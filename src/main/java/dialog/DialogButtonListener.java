/*
 * One instance is attached per button of the notice. onClick dismisses the dialog it is handed, so
 * no reference to the dialog has to be kept.
 */
package dialog;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The buttons of BaseActivity's relogin notice: 1 close, 0 login. The app has no login screen,
 * so both close the notice.
 */
public class DialogButtonListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int which;

    public DialogButtonListener(Activity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        dialog.dismiss();
    }
}
