/*
 * Base activity that sets screen orientation, navigation bar and window background, and keeps the
 * screen on while resumed when the "EnableLockSleep" preference allows it. A relogin broadcast
 * receiver lives only between onResume, which calls addNotice, and onPause, which calls
 * removeNotice. Permission results are routed to the callback stored under their request code in
 * PermissionRequest.callbacks, after being split into granted, denied and permanently denied
 * lists. showReloginNotice builds the dialog offered when the session has to be renewed.
 */
package com.midatia.ezaudiocut_android.ui.common;

import app.audio.editor.record.AppPrefs;
import app.permission.request.PermissionRequest;
import app.permission.request.PermissionCallback;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.midatia.ezaudiocut_android.EZAudioCutAPP;
import com.midatia.ezaudiocut_android.R;

import receiver.ReloginReceiver;

import dialog.DialogButtonListener;
import dialog.DialogShowListener;

import java.util.ArrayList;
import java.util.Arrays;

public class BaseActivity extends AppCompatActivity {
    private BroadcastReceiver mReceiver;
    /**
     * Set true in onResume once the preference allows it, so onPause only clears the
     * keep-screen-on flag that onResume added.
     */
    private boolean lockSleepEnabled = false;

    /**
     * 注册广播
     */
    void addNotice() {
        // The filter matches just one action string, so the receiver ignores every other
        // broadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("EZAudioCut_MT_Need_Relogin");
        mReceiver = new ReloginReceiver(16, this);
        // Android 13 RECEIVER_NOT_EXPORTED
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED is the export flag for API 33 and up, so only the app's own broadcast reaches
            // this receiver.
            registerReceiver(mReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * Masks the size bits of screenLayout, so only LARGE or XLARGE count as tablets; SMALL, NORMAL
     * and UNDEFINED return false.
     */
    public boolean isTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE ||
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                        Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets rotate with the sensor in all four directions, while other devices stay in
        // portrait.
        if(isTablet()) {//平板允许随传感器旋转
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }else{
            // 锁定竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 导航栏 背景颜色
        getWindow().setNavigationBarColor(getColor(R.color.colorBackground));

        // 主题背景
        Drawable drawable = ContextCompat.getDrawable(this, R.color.colorBackground);
        // The same color resource drives both the navigation bar and the window background, so
        // they always match.
        getWindow().setBackgroundDrawable(drawable);
    }

    @Override
    public void onPause() {
        super.onPause();

        if(lockSleepEnabled) {
            // 设置是否在后台运行时 息屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Unregistering here pairs with addNotice in onResume, so a relogin broadcast is only
        // handled while the activity is in the foreground.
        removeNotice();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 0 is never dispatched, and there is no lookup when no callback has been
        // registered.
        if (requestCode == 0 || PermissionRequest.callbacks == null
                || PermissionRequest.callbacks.size() == 0) {
            return;
        }
        PermissionCallback callback = PermissionRequest.callbacks.get(requestCode);
        // An empty permissions array, as when a request is cancelled, reaches no callback.
        if (callback == null || permissions.length <= 0) {
            return;
        }
        // With no results, the whole list goes to onDenied; a true return means it was handled, so
        // onPartiallyGranted is skipped.
        if (grantResults == null) {
            if (!callback.onDenied(requestCode, Arrays.asList(permissions))) {
                callback.onPartiallyGranted(requestCode, Arrays.asList(permissions));
            }
        } else if (grantResults.length >= permissions.length) {
            ArrayList<String> granted = new ArrayList<>();
            ArrayList<String> denied = new ArrayList<>();
            ArrayList<String> permanentlyDenied = new ArrayList<>();
            for (int index = 0; index < permissions.length; index++) {
                String permission = permissions[index];
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                    // 不再显示权限说明时视为永久拒绝
                    int sdkInt = Build.VERSION.SDK_INT;
                    // && binds tighter than ||, so a permission counts as permanent if it is
                    // POST_NOTIFICATIONS below API 33, or if no rationale may be shown.
                    if (sdkInt < Build.VERSION_CODES.TIRAMISU && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)
                            || !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        permanentlyDenied.add(permission);
                    }
                }
            }
            // The denied list also holds the permanently denied entries. Example: A granted, B
            // denied with rationale, C permanently denied gives onDenied([C]); if that returns
            // false, onPartiallyGranted([B, C]) follows.
            if ((permanentlyDenied.isEmpty() || !callback.onDenied(requestCode, permanentlyDenied))
                    && !denied.isEmpty()) {
                callback.onPartiallyGranted(requestCode, denied);
            }
            // onGranted fires only when every requested permission was granted, so a partial grant
            // never reports success.
            if (!granted.isEmpty() && granted.size() == permissions.length) {
                callback.onGranted(requestCode);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The preference defaults to true, so the screen stays on unless it was turned off.
        boolean enableLockSleep = AppPrefs.get().prefs
                .getBoolean("EnableLockSleep", true);
        if(enableLockSleep) {
            lockSleepEnabled = true;
            // 设置是否在后台运行时 息屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The receiver is registered again on every resume, after onPause has released the
        // previous one.
        addNotice();
    }

    /**
     * 移除广播
     */
    void removeNotice() {
        // Nulling the field makes a second call a no-op, so unregisterReceiver is never called
        // twice on the same receiver, which would throw IllegalArgumentException.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }


    /**
     * 显示登录过期提醒
     */
    public void showReloginNotice() {
        // The two buttons share one listener class and are told apart only by the integer, 1 for
        // close and 0 for log in now.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("需要重新登录")
                .setMessage("用户已经在其他地方登录或者登录超时")
                .setNegativeButton(getString(R.string.close),
                        new DialogButtonListener(this, 1))
                .setPositiveButton("立即登录",
                        new DialogButtonListener(this, 0))
                .create();
        dialog.setOnShowListener(new DialogShowListener());
        dialog.show();
    }
}
