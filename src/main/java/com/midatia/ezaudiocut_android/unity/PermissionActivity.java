/*
 * Runs the permission check when the activity is created, and again after a return with request
 * code 6555. It then sorts the results of a permission request made with code 6554. Each denied
 * permission goes into one of two lists. If the system would still show a rationale for it, it
 * goes on the list that is asked for again at once. If it won't be prompted again and
 * PermissionTool.pendingPermissions holds it, it goes on the list that leads to a non-cancelable
 * dialog for the first such permission. PermissionTool.onAllGranted runs only when no denied
 * permission landed on either list.
 */
package com.midatia.ezaudiocut_android.unity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.util.Log;

import com.midatia.ezaudiocut_android.ui.common.BaseActicity;

import app.audio.edit.ExitOnClickListener;
import app.audio.edit.util.GrantClickListener;
import app.audio.edit.util.PermissionTool;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends BaseActicity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionTool.check(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 6555) {

            // 返回结果检查存在的权限依然检测
            PermissionTool.check(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissions and grantResults are parallel arrays, read together by index.
        if (requestCode != 6554) return;

        List<String> rationale = new ArrayList<String>(); // 需要再次检查的权限
        List<String> deniedForGood = new ArrayList<String>(); // 不再询问需要赋权
        // 检测是否权限允许
        for (int i = 0; i < permissions.length; ++i) {
            String permission = permissions[i];
            boolean allowed = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (allowed) {
                continue;
            }
            try {

                // 判断是否再次请求，true会再次提示授权， false不再提示
                boolean need = shouldShowRequestPermissionRationale(permission);
                if (need) {
                    rationale.add(permission);
                } else {

                    Log.i("permissionTool", "permissinList Size：" + PermissionTool.pendingPermissions.size());
                    // A denied permission that is not in the pending list is only logged, so it
                    // leads to neither a new request nor the dialog.
                    boolean pending = PermissionTool.pendingPermissions.contains(permission);
                    if (pending) {
                        deniedForGood.add(permission);
                    } else {
                        // 自动赋权限或不提示拒绝
                        Log.i("permissionTool", "自动允许或拒绝权限：" + permission);
                    }
                }

            } catch (Exception err) {
                // A permission that throws while being sorted lands on neither list, so it cannot
                // stop onAllGranted.
                Log.e("permissionTool", "自动允许或拒绝权限,无法判断权限：" + permission);
            }
        }

        // Asking again takes priority, and the early return means the dialog appears only in a
        // round where no permission needs a rationale.
        if (rationale.size() > 0) {
            // 进行再次授权检查
            String[] permissionList = rationale.toArray(new String[rationale.size()]);
            PermissionTool.request(this, permissionList);
            return;
        }

        if (deniedForGood.size() > 0) {
            // 显示提示说明框
            String firstDenied = deniedForGood.get(0);
            // A blank name ends the handling here, without a dialog and without calling
            // onAllGranted.
            if (firstDenied.trim().equals(""))
                return;

            String title = "", message = "";

            try {

                PackageManager packageManager = getPackageManager();
                // If the permission's info, label or description cannot be loaded, the method
                // returns with no dialog shown.
                PermissionInfo permissionInfo = packageManager.getPermissionInfo(firstDenied, 0);
                CharSequence permissionGroupLabel = permissionInfo.loadLabel(packageManager);
                CharSequence permissionDescription = permissionInfo.loadDescription(packageManager);
                title = "应用需要权限：" + permissionGroupLabel.toString() + "\r\n" + firstDenied;
                message = permissionDescription.toString();

            } catch (Exception ex) {
                return;
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be dismissed, so the user must press one of its two buttons.
            builder.setCancelable(false);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("去添加 权限", new GrantClickListener(this));
            builder.setNegativeButton("拒绝则 退出", new ExitOnClickListener(this));
            builder.show();
        } else {
            // 没有需要处理的权限，放行
            PermissionTool.onAllGranted();
        }
    }


}
