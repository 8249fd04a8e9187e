/*
 * Base with do-nothing defaults, so a subclass overrides only the answers it needs; onDenied
 * reports unhandled unless it is overridden.
 */
package app.permission.request;

import java.util.List;

/**
 * Answers to a PermissionRequest: onDenied gets the permissions denied for good (true = handled),
 * onPartiallyGranted the denied ones otherwise, onGranted runs once all were granted.
 */
public abstract class PermissionCallback {
    public boolean onDenied(int requestCode, List<String> deniedPermissionList) {
        return false;
    }

    public void onGranted(int requestCode) {
    }

    public void onPartiallyGranted(int requestCode, List<String> permission) {
    }
}
