package app.ui;

import android.content.DialogInterface;

import com.midatia.ezaudiocut_android.MainActivity;

/**
 * Click handler for a MainActivity dialog; the activity argument is not stored.
 */
public class MainDialogClickListener implements DialogInterface.OnClickListener {

    public MainDialogClickListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clicking does nothing beyond the dialog's default handling.
    }

}
