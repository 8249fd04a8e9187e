/*
 * Main screen hosting a Navigation controller, a bottom bar with files, add and edit tabs, and a
 * banner ad. The add tab opens the recorder activity instead of navigating. While the screen is
 * started, it listens for the local broadcast Notice_Rapid_Edit_Audio: it switches to the edit
 * destination, then 100 ms later re-broadcasts the file path as Notice_Rapid_Edit_Audio_Step1.
 * Back presses go first to child fragments that implement BackHandlingFragment. On creation it
 * shows a dialog if the external clips directory is unavailable.
 */
package com.midatia.ezaudiocut_android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.midatia.ezaudiocut_android.ad.RMBannerAD;
import com.midatia.ezaudiocut_android.ui.common.BaseActicity;
import com.midatia.ezaudiocut_android.ui.recorder.ServerRecorderActivity;

import app.billing.AppSettings;
import app.ui.MainDialogClickListener;
import app.audio.edit.PathManager;
import app.dialog.BackHandlingFragment;

import java.io.File;

public class MainActivity extends BaseActicity {

    public BottomNavigationView bottomNav;
    public NavController navController;

    public RMBannerAD bannerAd;
    public LocalBroadcastManager localBroadcastManager;
    public BroadcastReceiver noticeReceiver;

    /**
     * The Boolean is unboxed here, so passing null throws a NullPointerException.
     */
    public void setBottomNavHidden(Boolean isHidden){
        if(isHidden)
            bottomNav.setVisibility(BottomNavigationView.GONE);
        else
            bottomNav.setVisibility(BottomNavigationView.VISIBLE);
    }

    @Override
    public void addNotice(){
        // Unregistering first keeps at most one receiver registered, even when addNotice runs
        // twice.
        removeNotice();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Notice_Rapid_Edit_Audio");
        noticeReceiver = new NoticeReceiver();
        localBroadcastManager.registerReceiver(noticeReceiver, intentFilter);
    }

    @Override
    public void removeNotice(){
        if (noticeReceiver != null) {
            localBroadcastManager.unregisterReceiver(noticeReceiver);
            noticeReceiver = null;
        }
    }

    private class NoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Notice_Rapid_Edit_Audio")) {
                //切回编辑栏
                navController.popBackStack();
                // Popping before navigating replaces the top destination with edit instead of
                // stacking another copy.
                navController.navigate(R.id.navigation_edit, null, null);

                final String filePath = intent.getStringExtra("filePath");
                // Step1 goes out 100 ms after navigating. LocalBroadcastManager delivers only to
                // receivers registered at send time, so a receiver that registers later misses it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 在这里执行需要延迟执行的代码
                        Intent newIntent	=	new	Intent ("Notice_Rapid_Edit_Audio_Step1");
                        newIntent.putExtra("filePath", filePath);
                        LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(newIntent);
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed by the first BackHandlingFragment inside a NavHostFragment whose
        // handleBackPressed returns true; otherwise default handling runs.
        for (Fragment host : getSupportFragmentManager().getFragments()) {
            if (host instanceof NavHostFragment) {
                for (Fragment child : ((NavHostFragment) host).getChildFragmentManager().getFragments()) {
                    if ((child instanceof BackHandlingFragment) && ((BackHandlingFragment) child).handleBackPressed()) {
                        return;
                    }
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onStart(){
        super.onStart();
        // Registering in onStart and removing in onStop limits notices to the time the activity is
        // visible.
        addNotice();
    }

    @Override
    public void onStop(){
        super.onStop();
        removeNotice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also removes the receiver in onDestroy; the null check in removeNotice makes the second
        // call a no-op.
        removeNotice();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Applies to the calling thread, which is the UI thread here.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

        setContentView(R.layout.activity_main);

        bottomNav = findViewById(R.id.bottomNav);

        navController = Navigation.findNavController(this, R.id.view);

        // These three ids are top-level destinations, so the action bar shows no Up button on
        // them.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(R.id.navigation_files, R.id.action_add, R.id.navigation_edit).build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(bottomNav, navController);

        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener(){
            @Override
            public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments){
            }
        });

        getSupportFragmentManager();
        // This replaces the selection listener that NavigationUI installed just above, so tab
        // switching is handled only by the code below.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if(item.getItemId() == R.id.action_add){
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, ServerRecorderActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_right);
                    // Returning false leaves the previously selected tab highlighted, since add
                    // opens an activity instead of a destination.
                    return false;
                }else{
                    // Files and edit call popBackStack() then navigate() with the tab's destination id, and return
                    // true so the tab shows selected.
                    if(item.getItemId() == R.id.navigation_files){
                        navController.popBackStack();
                        navController.navigate(R.id.navigation_files, null, null);
                    }
                    else if((item.getItemId() == R.id.navigation_edit)){
                        navController.popBackStack();
                        navController.navigate(R.id.navigation_edit, null, null);
                    }
                    return true;
                }
            }
        });

        bannerAd = findViewById(R.id.bannerAd);
        // The view is null when the layout has no bannerAd, and then ad setup is skipped.
        if(bannerAd != null) {
            String adUnitId = "ca-app-pub-0000000000000000/0000000000";
            bannerAd.setupADUnitID(adUnitId);

            // purchased removes the banner; otherwise adsEnabled loads it; with neither
            // set the banner is left untouched.
            if (AppSettings.getInstance().purchased)
                bannerAd.removeAd();
            else if (AppSettings.getInstance().adsEnabled)
                bannerAd.loadAd();
        }

        // getExternalFilesDir returns null when shared storage is unavailable. A non-null result
        // means the clips directory exists or was just created, so the OK dialog handled by
        // MainDialogClickListener shows only on null.
        File exdir = PathManager.getInstance().context.getExternalFilesDir("clips");
        boolean isExist = exdir == null ? false : true;
        if(!isExist)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.text_prompt_clips_dir);
            builder.setPositiveButton(R.string.button_text_ok, new MainDialogClickListener(this));
            builder.create().show();
        }
    }
}
