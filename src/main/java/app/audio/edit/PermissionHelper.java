/*
 * Builds one-shot permission requests for audio recording and external storage write access. Each
 * method first checks whether the permission is already granted. If it is not, the method starts
 * the request and returns false, so the caller has to act again once access is granted. The
 * request object is stored in a static field, and its denial callback reads that field to show a
 * notice built from a string resource.
 */
package app.audio.edit;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.midatia.ezaudiocut_android.R;

import app.permission.request.PermissionCallback;
import app.permission.request.PermissionRequest;

import java.util.Arrays;
import java.util.List;

public class PermissionHelper {

    // Permission array
    public static final String[] PERMISSIONS =
            new String[] {
                    "android.permission.SEND_SMS",
                    "android.permission.RECEIVE_SMS",
                    "android.permission.READ_SMS",
                    "android.permission.RECEIVE_WAP_PUSH",
                    "android.permission.RECEIVE_MMS",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_CONTACTS",
                    "android.permission.WRITE_CONTACTS",
                    "android.permission.GET_ACCOUNTS",
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.CALL_PHONE",
                    "android.permission.READ_CALL_LOG",
                    "android.permission.WRITE_CALL_LOG",
                    "android.permission.ADD_VOICEMAIL",
                    "android.permission.USE_SIP",
                    "android.permission.PROCESS_OUTGOING_CALLS",
                    "android.permission.READ_CALENDAR",
                    "android.permission.WRITE_CALENDAR",
                    "android.permission.CAMERA",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.BODY_SENSORS",
                    "android.permission.RECORD_AUDIO"
            };

    /** 权限List */
    public static final List<String> PERMISSION_LIST = Arrays.asList(PERMISSIONS);

    /**
     * Holds the most recent record-audio request; each call to requestRecordAudio replaces it.
     */
    public static PermissionRequest recordAudioRequest;
    /**
     * Returns true only when RECORD_AUDIO is already granted; otherwise it starts the request and
     * returns false without waiting for the result.
     */
    public static boolean requestRecordAudio(final Activity activity) {
        PermissionRequest request = new PermissionRequest();
        request.requestCode = 1;
        request.activity = activity;
        request.permissions = new String[] {Manifest.permission.RECORD_AUDIO};
        // The callback only customizes denial; grant and partial grant defer to
        // PermissionCallback's own handling.
        request.callback =
                new PermissionCallback() {
                    @Override
                    public boolean onDenied(int requestCode, List<String> deniedPermissionList) {
                        String notice =
                                activity.getString(R.string.request_permission_record_audio);
                        // Reads the static field rather than the local request, so after a newer
                        // call it shows the notice through the newer request.
                        recordAudioRequest.showDeniedNotice(activity, notice);
                        return true;
                    }

                    @Override
                    public void onGranted(int requestCode) {
                        super.onGranted(requestCode);
                    }

                    @Override
                    public void onPartiallyGranted(int requestCode, List<String> permission) {
                        super.onPartiallyGranted(requestCode, permission);
                    }
                };
        recordAudioRequest = request;
        // 检查一次
        boolean granted =
                PackageManager.PERMISSION_GRANTED
                        == ContextCompat.checkSelfPermission(
                                activity, Manifest.permission.RECORD_AUDIO);
        // The permission is checked once, before any request, so a granted permission returns at
        // once without any dialog.
        if (!granted) {
            recordAudioRequest.request(); // Begin Permissions
            return false;
        }
        return true;
    }

    /**
     * Holds the most recent storage request; each call to requestStorage replaces it.
     */
    public static PermissionRequest storageRequest;
    /**
     * Same flow as requestRecordAudio, applied to WRITE_EXTERNAL_STORAGE alone: true if already
     * granted, otherwise it starts the request and returns false.
     */
    public static boolean requestStorage(final Activity activity) {
        PermissionRequest request = new PermissionRequest();
        request.requestCode = 1;
        request.activity = activity;
        request.permissions =
                new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
        request.callback =
                new PermissionCallback() {
                    @Override
                    public boolean onDenied(
                            int requestCode, List<String> deniedPermissionList) {
                        String notice =
                                activity.getString(
                                        R.string.request_permission_storage);
                        // Goes through the static field, so the notice uses whichever storage
                        // request was created last.
                        storageRequest.showDeniedNotice(
                                activity,
                                notice);
                        return true;
                    }

                    @Override
                    public void onGranted(int requestCode) {
                        super.onGranted(requestCode);
                    }

                    @Override
                    public void onPartiallyGranted(int requestCode, List<String> permission) {
                        super.onPartiallyGranted(requestCode, permission);
                    }
                };
        storageRequest = request;
        // 检查一次
        boolean granted =
                PackageManager.PERMISSION_GRANTED
                        == ContextCompat.checkSelfPermission(
                        activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A false return means the request has started, not that access was denied.
        if (!granted) {
            storageRequest.request(); // Begin Permissions
            return false;
        }
        return true;
    }
}
