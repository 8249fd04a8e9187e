/*
 * Shows recycled items in two tabs, switched by a segmented control in the action bar. Tab button1
 * puts the audio fragment into the fragment container, and button2 puts the recordings fragment
 * there; each fragment is created on first use and then reused. After each tab change, and on
 * every window focus change, the delete button is shown only when the current tab's list has
 * entries. Tapping delete asks for confirmation before handing off to RecycleConfirmListener. Back
 * first closes any action sheet the current fragment has open, and only a later press leaves the
 * activity.
 */
package com.midatia.ezaudiocut_android.ui.setting.recycle;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ad.RMBannerAD;
import com.midatia.ezaudiocut_android.ui.common.BaseActicity;

import app.billing.AppSettings;
import app.setting.recycle.RecycledAudioFragment;
import app.setting.recycle.DialogDismissListener;
import app.setting.recycle.RecycleConfirmListener;
import app.setting.recycle.RecycleListFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

public class RecycleActivity extends BaseActicity {
    public static final int initialTab = 0;
    
    public SegmentedGroup modeGroup;
    public ImageButton deleteButton;
    public ImageButton backButton;

    public RecycledAudioFragment audioFragment;
    public RecycleListFragment recordingFragment;

    public Handler handler = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar=getSupportActionBar();
        setTitle(R.string.deleted_items);
        setContentView(R.layout.activity_recycle);

        if(actionBar!=null){
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.local_file_bar_setting);
            // modeGroup is assigned only inside this branch, yet onBackPressed, updateDeleteButton
            // and the delete dialog all read its checked id.
            modeGroup = actionBar.getCustomView().findViewById(R.id.mode);
            modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    if(checkedId == R.id.button1)
                        showFragment();
                    else if(checkedId == R.id.button2) {
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        // The recordings fragment is created on the first switch to button2 and
                        // reused afterwards, so its list and action sheet survive tab changes.
                        if (RecycleActivity.this.recordingFragment == null)
                            RecycleActivity.this.recordingFragment = new RecycleListFragment();

                        ft.replace(R.id.fragment_container, RecycleActivity.this.recordingFragment);
                        ft.commit();
                    }
                    // A new Handler is made on each tab change. commit() runs the transaction
                    // asynchronously, so updateDeleteButton is deferred 100 ms instead of reading
                    // the fragment's list right after the commit.
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            updateDeleteButton();
                        }
                    }, 100);
                }
            });

            backButton = findViewById(R.id.backButton);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            deleteButton = findViewById(R.id.deleteButton);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecycleActivity activity = RecycleActivity.this;
                    // The dialog title follows the selected tab: delete_files for button1 and
                    // delete_records for anything else.
                    String title = activity.getString(modeGroup.getCheckedRadioButtonId() == R.id.button1?R.string.delete_files:R.string.delete_records);
                    String message = activity.getString(R.string.operation_cannot_be_undone);
                    String confirmButtonTitle = activity.getString(R.string.delete);
                    String cancelButtonTitle = activity.getString(R.string.cancel);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    // Both dialog listeners receive this activity; the shown code leaves the
                    // deletion itself to RecycleConfirmListener.
                    builder.setPositiveButton(confirmButtonTitle, new RecycleConfirmListener(activity));
                    builder.setNegativeButton(cancelButtonTitle, new DialogDismissListener(activity));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }

        // showFragment puts the audio fragment in place first. If button1 was not already checked,
        // check() then fires the listener, which shows the same fragment again and schedules the
        // first delete-button update.
        showFragment();
        modeGroup.check(R.id.button1);

        RMBannerAD bannerLayout = findViewById(R.id.banner);
        if(bannerLayout != null){
            bannerLayout.setupADUnitID("ca-app-pub-0000000000000000/0000000000");
            // purchased takes precedence over adsEnabled. With neither set, the banner is set up
            // but no ad is loaded.
            if(AppSettings.getInstance().purchased){
                bannerLayout.removeAd();
            }
            else if(AppSettings.getInstance().adsEnabled){
                bannerLayout.loadAd();
            }
        }
    }
    
    @Override
    public void onBackPressed(){
        
        boolean exit = true;
        // While the current tab's fragment has an action sheet open, Back only dismisses it and
        // clears the field, so the next Back press exits. The fragment for the selected tab must
        // already exist here.
        if(modeGroup.getCheckedRadioButtonId() == R.id.button1){
            exit = audioFragment.actionSheet == null;
            if(audioFragment.actionSheet != null){
                audioFragment.actionSheet.dismiss();
                audioFragment.actionSheet = null;
            }
        }
        else if(modeGroup.getCheckedRadioButtonId() == R.id.button2){
            exit = recordingFragment.actionSheet == null;
            if(recordingFragment.actionSheet != null){
                recordingFragment.actionSheet.dismiss();               
                recordingFragment.actionSheet = null;
            }
        }
        
        if(exit)
            super.onBackPressed();
    }
    
    /**
     * Visibility follows the selected tab's list. For example, on button1 with a null or empty
     * audioFiles the button becomes INVISIBLE and keeps its layout space. With neither tab
     * checked, enableDelete stays true and the button is shown.
     */
    public final void updateDeleteButton(){
        boolean enableDelete = true;
        if(modeGroup.getCheckedRadioButtonId() == R.id.button1)
            enableDelete = audioFragment.audioFiles != null && audioFragment.audioFiles.size() > 0;
        else if(modeGroup.getCheckedRadioButtonId() == R.id.button2)
            enableDelete = recordingFragment.recordings != null && recordingFragment.recordings.size() > 0;
        
        if(enableDelete)
            deleteButton.setVisibility(View.VISIBLE);
        else
            deleteButton.setVisibility(View.INVISIBLE);
            
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Refreshes the button whenever focus moves, such as when the confirmation dialog opens or
        // closes over this window.
        updateDeleteButton();
    }
    
    /**
     * Creates the audio fragment only when the field is null and reuses it after that. The fields
     * that onBackPressed and updateDeleteButton read therefore persist across tab switches.
     */
    public void showFragment(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        
        if(audioFragment == null)
            audioFragment = new RecycledAudioFragment();
        
        ft.replace(R.id.fragment_container, audioFragment);
        ft.commit();
    }

}
