/*
 * Checks screens outside the main flow, each built on its own with Robolectric. It covers the
 * contact screen's copy button and screen-on flag, the notice raised by the relogin broadcast, the
 * URL the web view loads, and the permission screen's request and finish.
 */
package com.midatia.ezaudiocut_android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.common.PublicWebViewActivity;
import com.midatia.ezaudiocut_android.ui.setting.ContactInfoActivity;
import com.midatia.ezaudiocut_android.unity.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    @Test
    public void contactButtonsCopyTheirItem() {
        ContactInfoActivity activity = Robolectric.buildActivity(ContactInfoActivity.class).setup().get();
        activity.copyMailButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(activity.getString(R.string.contact_mail), clipboard.getPrimaryClip().getItemAt(0).getText());
        // BaseActivity keeps the screen on while resumed (pref EnableLockSleep defaults to true).
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void reloginBroadcastShowsTheNotice() {
        ContactInfoActivity activity = Robolectric.buildActivity(ContactInfoActivity.class).setup().get();
        // setPackage keeps the broadcast within this app. Idling the main looper delivers it, and
        // the notice's negative button later dismisses it.
        activity.sendBroadcast(new Intent("EZAudioCut_MT_Need_Relogin").setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!notice.isShowing());
    }

    @Test
    public void webViewLoadsTheGivenUrl() throws Exception {
        // An empty temp file gives a file URL. The assertion reads what the WebView shadow was
        // last asked to load, so the file's contents never matter.
        File page = File.createTempFile("page", ".html");
        String url = Uri.fromFile(page).toString();
        PublicWebViewActivity activity = Robolectric.buildActivity(PublicWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublicWebViewActivity.class).putExtra("openWebUrl", url))
                .setup().get();
        assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void permissionFlowAsksThenClosesWhenAllGranted() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code the activity used is checked here and passed back below, so the result
        // answers that request.
        assertEquals(6554, request.requestCode);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));

        // One PERMISSION_GRANTED entry per requested permission, the array shape
        // onRequestPermissionsResult takes.
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The permissions are granted on the shadow application before the result is delivered, so
        // the app's permission state agrees with the all-granted array. With every entry granted,
        // the activity finishes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(6554, request.requestedPermissions, granted);
        assertTrue(activity.isFinishing());
    }
}
