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

import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.midatia.ezaudiocut_android.ad.RMBannerAD;
import com.midatia.ezaudiocut_android.ui.common.BaseActicity;
import com.midatia.ezaudiocut_android.ui.recorder.ServerRecorderActivity;

import e.o.a.w;
import e.u.f0.d_2;
import e.u.h_2;
import e.u.n;
import e.u.x;
import e.u.y;

import g.e.b.a.g.a.df2;
import app.core.audio.AppSettings;
import app.ui.MainDialogClickListener;
import app.audio.edit.PathManager;
import app.dialog.NonCancellableFragment;

import i.t.c$a;
import i.t.e_2;

import java.io.File;
import java.lang.ref.WeakReference;

public class MainActivity extends BaseActicity {

    public BottomNavigationView bottomNav;
    public h_2 navController;

    public RMBannerAD bannerAd;
    public e.s.a.a localBroadcastManager;
    public BroadcastReceiver noticeReceiver;

    public void setBottomNavHidden(Boolean isHidden){
        if(isHidden)
            bottomNav.setVisibility(BottomNavigationView.GONE);
        else
            bottomNav.setVisibility(BottomNavigationView.VISIBLE);
    }

    @Override
    public void addNotice(){
        // Removing first keeps at most one receiver registered, however often addNotice runs.
        removeNotice();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Notice_Rapid_Edit_Audio");
        noticeReceiver = new NoticeReceiver();
        localBroadcastManager.b(noticeReceiver, intentFilter);
    }

    @Override
    public void removeNotice(){
        // Safe to call twice: onStop and onDestroy both call it, and the null check makes the
        // second call a no-op.
        if (noticeReceiver != null) {
            localBroadcastManager.d(noticeReceiver);
            noticeReceiver = null;
        }
    }

    private class NoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action; the check repeats it.
            if (intent.getAction().equals("Notice_Rapid_Edit_Audio")) {
                //切回编辑栏
                navController.m();
                navController.k(R.id.navigation_edit, null, null);

                // filePath may be null if the sender left the extra out; it is forwarded
                // unchanged.
                final String filePath = intent.getStringExtra("filePath");
                // Step1 is broadcast 100 ms after the navigation calls return, not straight away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 在这里执行需要延迟执行的代码
                        Intent newIntent	=	new	Intent ("Notice_Rapid_Edit_Audio_Step1");
                        newIntent.putExtra("filePath", filePath);
                        e.s.a.a.a(MainActivity.this).c(newIntent);
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed by the first NonCancellableFragment inside a NavHostFragment whose
        // handleBackPressed returns true; otherwise default handling runs.
        for (w f : getSupportFragmentManager().K()) {
            if (f instanceof NavHostFragment) {
                for (w c : ((NavHostFragment) f).h().K()) {
                    if ((c instanceof NonCancellableFragment) && ((NonCancellableFragment) c).handleBackPressed()) {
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
        removeNotice();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = e.s.a.a.a(this);

        // This raises the priority of the thread running onCreate, the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

        setContentView(R.layout.activity_main);

        bottomNav = findViewById(R.id.bottomNav);

        // Find the NavController attached to the navigation host view or one of its parents
        View hostView;
        if (Build.VERSION.SDK_INT >= 28) {
            hostView = (View) e.i.a.b.d_2.a(this, R.id.view);
        } else {
            hostView = findViewById(R.id.view);
            if (hostView == null) {
                throw new IllegalArgumentException("ID does not reference a View inside this Activity");
            }
        }
        // Walks from the host view outward and takes the first non-null controller; none found is
        // a hard failure.
        e_2 parentViews = df2.c0(hostView, x.p);
        i.t.j_2 controllers = new i.t.j_2<>(parentViews, y.p);
        i.t.c nonNullControllers = new i.t.c<>(controllers, false, i.t.h_2.p);
        c$a controllerIterator = (c$a) nonNullControllers.iterator();
        h_2 foundController = (h_2) (!controllerIterator.hasNext() ? null : controllerIterator.next());
        if (foundController == null) {
            throw new IllegalStateException("Activity " + this + " does not have a NavController set on 2131231200");
        }
        navController = foundController;

        // Files, add and edit are the top-level destinations for the app bar configuration.
        e.u.f0.c.a configBuilder = new e.u.f0.c.a(R.id.navigation_files, R.id.action_add, R.id.navigation_edit);
        e.u.f0.c appBarConfiguration = new e.u.f0.c(configBuilder.a, null, null, null);
        navController.b(new e.u.f0.b(this, appBarConfiguration));

        bottomNav.setOnItemSelectedListener(new e.u.f0.a(navController));
        WeakReference navViewRef = new WeakReference<>(bottomNav);
        navController.b(new d_2(navViewRef, navController));

        navController.b(new h_2.b(){
            @Override
            public void a(h_2 controller, n destination, Bundle arguments){
            }
        });

        getSupportFragmentManager();
        // Both setters store a single selection listener, so this replaces the one set above.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.b() {
            @Override
            public boolean a(MenuItem item) {
                // Add opens the recorder and returns false, so the add tab is never shown as
                // selected.
                if(item.getItemId() == R.id.action_add){
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, ServerRecorderActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_right);
                    return false;
                }else{
                    // Files and edit call m() then k() with the tab's destination id, and return
                    // true so the tab shows selected.
                    if(item.getItemId() == R.id.navigation_files){
                        navController.m();
                        navController.k(R.id.navigation_files, null, null);
                    }
                    else if((item.getItemId() == R.id.navigation_edit)){
                        navController.m();
                        navController.k(R.id.navigation_edit, null, null);
                    }
                    return true;
                }
            }
        });

        bannerAd = findViewById(R.id.bannerAd);
        if(bannerAd != null) {
            String adUnitId = "ca-app-pub-0000000000000000/0000000000";
            bannerAd.setupADUnitID(adUnitId);

            // openBannerAD removes the banner; otherwise openInterstitialAD loads it; with neither
            // set the banner is left untouched.
            if (AppSettings.getInstance().openBannerAD)
                bannerAd.removeAd();
            else if (AppSettings.getInstance().openInterstitialAD)
                bannerAd.loadAd();
        }

        // getExternalFilesDir returns null when shared storage isn't available; then the prompt
        // dialog is shown.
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
