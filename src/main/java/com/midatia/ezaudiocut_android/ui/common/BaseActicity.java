/*
 * A base activity that sets the navigation bar colour and window background, keeps the screen on
 * while resumed unless the EnableLockSleep preference is false, and calls the addNotice and
 * removeNotice hooks from onResume and onPause. It also routes runtime permission results to the
 * PermissionCallback stored in PermissionRequest.callbacks under the request code, sorting each
 * permission into granted, denied and permanently denied lists before calling the callback.
 */
package com.midatia.ezaudiocut_android.ui.common;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.midatia.ezaudiocut_android.R;

import app.audio.editor.record.AppPrefs;
import app.permission.request.PermissionCallback;
import app.permission.request.PermissionRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseActicity extends AppCompatActivity {
    /**
     * Never reset to false here, so after one resume with the preference on, every later onPause
     * clears the flag.
     */
    private boolean lockSleepEnabled = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setNavigationBarColor(getColor(R.color.navigation_bar));

        // A colour resource loaded this way becomes a plain colour drawable for the window.
        Drawable drawable = ContextCompat.getDrawable(this, R.color.window_background);
        getWindow().setBackgroundDrawable(drawable);
    }


    @Override
    public void onResume() {

        super.onResume();

        // The preference defaults to true when unset. lockSleepEnabled records that the flag was added, so
        // onPause only clears a flag this class set.
        if(Boolean.valueOf(AppPrefs.get().prefs.getBoolean("EnableLockSleep", true))) { // 运行中禁止休眠
            lockSleepEnabled = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        addNotice();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(lockSleepEnabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        removeNotice();
    }

    /**
     * Does nothing in this class; it is a hook called at the end of onResume, matched by
     * removeNotice in onPause.
     */
    public void addNotice() {
    }

    public void removeNotice() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 0 is never routed to a callback.
        if (requestCode == 0) {
            return;
        }

        if (PermissionRequest.callbacks == null || PermissionRequest.callbacks.size() == 0) {
            return;
        }
        PermissionCallback callback = PermissionRequest.callbacks.get(requestCode);
        if (callback == null) {      //can't find callback
            return;
        }
        if (permissions.length <= 0) { //permission list is empty
            return;
        }
        // A null result counts as cancelled. All permissions go to callback.onDenied, and
        // onPartiallyGranted runs only if it returns false.
        if (grantResults == null) {    //cancel
            if (!callback.onDenied(requestCode, Arrays.asList(permissions))) {
                callback.onPartiallyGranted(requestCode, Arrays.asList(permissions));
            }
            return;
        }
        // If fewer results than permissions come back, nothing is reported.
        if (grantResults.length < permissions.length) {
            return;
        }

        List<String> granted = new ArrayList<>();                  //authorized list
        List<String> denied = new ArrayList<>();               //denied list
        List<String> deniedPermanently = new ArrayList<>();   //permanently_denied list
        // A denial counts as permanent when the system would no longer show a rationale; such
        // permissions are in both denied and deniedPermanently.
        for (int i = 0;
             i < permissions.length;
             i++) {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
                boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);

                if (!shouldShowRationale) {
                    deniedPermanently.add(permission);
                }
            }
        }

        /*
         * Report some status to the callback in order.
         */
        if ((deniedPermanently.isEmpty() || !callback.onDenied(requestCode, deniedPermanently)) && !denied.isEmpty()) {
            callback.onPartiallyGranted(requestCode, denied);
        }
        // onGranted fires only when every requested permission was granted.
        if (!granted.isEmpty() && granted.size() == permissions.length) {
            callback.onGranted(requestCode);
        }

    }
}
