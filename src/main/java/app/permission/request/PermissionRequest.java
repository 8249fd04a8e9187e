/*
 * One request's fields, set directly by the caller before request(), plus a static registry that
 * maps request codes to callbacks.
 */
package app.permission.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

/**
 * One runtime-permission request. request() registers the callback under requestCode and asks the
 * system; the activity's onRequestPermissionsResult looks the callback up in callbacks.
 */
public class PermissionRequest {
    /**
     * Static and keyed only by code, so a second request with the same code replaces the earlier
     * callback; put never removes an entry.
     */
    public static final SparseArray<PermissionCallback> callbacks = new SparseArray<>();

    public int requestCode;
    public Activity activity;
    public String[] permissions;
    public PermissionCallback callback;

    public void request() {
        // The callback is registered before the system is asked, so it is in place when the result
        // arrives.
        callbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public void showDeniedNotice(Activity activity, String notice) {
        new AlertDialog.Builder(activity).setMessage(notice).setPositiveButton(android.R.string.ok, null).show();
    }
}
