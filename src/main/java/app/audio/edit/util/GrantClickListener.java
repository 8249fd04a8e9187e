/*
 * A dialog button handler that sends the user to this app's page in the system settings.
 */
package app.audio.edit.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Opens the app's system settings so that a permission denied for good can be granted (6555). */
public class GrantClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public GrantClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package: URI built from the activity's own package name selects this app's details
        // page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // Because it is started for result, the return comes back to the activity's
        // onActivityResult under request code 6555.
        activity.startActivityForResult(intent, 6555);
    }
}
