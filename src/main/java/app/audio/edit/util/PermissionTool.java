/*
 * Collects every permission the manifest requests that is not yet granted and asks for all of them
 * in one system request, or closes the held activity with RESULT_OK when none remain. check() must
 * run first. It stores the activity in the static state that onAllGranted later uses, and it
 * rebuilds pendingPermissions from scratch on every call.
 */
package app.audio.edit.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime-permission flow of PermissionActivity: asks (request code 6554) for the manifest's
 * permissions that are not granted yet, and closes the activity once nothing is left to ask.
 */
public class PermissionTool {
    public static List<String> pendingPermissions = new ArrayList<>();
    public static Activity activity;

    public static void check(Activity activity) {
        PermissionTool.activity = activity;
        pendingPermissions.clear();
        try {
            // If the package cannot be found, the exception is ignored and the empty list leads
            // straight to onAllGranted.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // A package that requests no permissions gives null here, which leaves the list empty
            // and finishes the activity at once.
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        pendingPermissions.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (pendingPermissions.isEmpty()) {
            onAllGranted();
        } else {
            request(activity, pendingPermissions.toArray(new String[0]));
        }
    }

    public static void request(Activity activity, String[] permissions) {
        // The answer arrives in the activity's onRequestPermissionsResult under code 6554. This
        // class does not receive it itself.
        ActivityCompat.requestPermissions(activity, permissions, 6554);
    }

    /**
     * The null check means a second call does nothing. The field is cleared after finishing, so
     * the static state no longer refers to the activity.
     */
    public static void onAllGranted() {
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            activity = null;
        }
    }
}
