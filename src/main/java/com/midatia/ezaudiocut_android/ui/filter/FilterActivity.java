/*
 * Screen that holds two effect fragments in R.id.container and switches between them from a
 * segmented control: the rumble segment shows a ReverbFragment, any other segment a
 * ChorusFragment. The two fields keep the instances so that switching hides and shows fragments
 * rather than recreating them. onCreate first takes up fragments the fragment manager already
 * restored, and adds a ReverbFragment only when none is found. The back button just calls
 * onBackPressed.
 */
package com.midatia.ezaudiocut_android.ui.filter;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.common.BaseActicity;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.effect.ChorusFragment;
import app.effect.ReverbFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

public class FilterActivity extends BaseActicity {

    public SegmentedGroup segmentedGroup;
    public ImageButton backButton;
    /**
     * Shown for every segment other than rumble; stays null until that segment is first picked or
     * a restored instance is found.
     */
    public ChorusFragment paramFragment;
    /**
     * Shown for the rumble segment; onCreate makes sure it is set by the end of the method.
     */
    public ReverbFragment filterFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before content is set, which is why this comes
        // before setContentView further down.
        this.supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setCustomView(R.layout.filter_btn_bar);
        segmentedGroup = actionBar.getCustomView().findViewById(R.id.segGroup);

        segmentedGroup = this.findViewById(R.id.segGroup);
        // The segment is checked before the listener is attached, so this first selection starts
        // no transaction; the matching fragment is added at the end of onCreate instead.
        segmentedGroup.check(R.id.rumble);
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A fresh transaction is built on every selection change and committed once at the
                // end of the handler.
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Each fragment is created and added to the container only on its first selection.
                // Later switches reuse the same instance. Both existing fragments are then hidden,
                // the chosen one shown, and commit is called last.
                if(checkedId == R.id.rumble){
                    if(filterFragment == null) {
                        filterFragment = new ReverbFragment();
                        fragmentTransaction.add(R.id.container, filterFragment);
                    }
                    if(paramFragment != null)
                        fragmentTransaction.hide(paramFragment);
                    if(filterFragment != null)
                        fragmentTransaction.hide(filterFragment);
                    fragmentTransaction.show(filterFragment);
                }else{
                    if(paramFragment == null) {
                        paramFragment = new ChorusFragment();
                        fragmentTransaction.add(R.id.container, paramFragment);
                    }
                    if(paramFragment != null)
                        fragmentTransaction.hide(paramFragment);
                    if(filterFragment != null)
                        fragmentTransaction.hide(filterFragment);
                    fragmentTransaction.show(paramFragment);
                }
                fragmentTransaction.commit();
            }
        });

        // Pressing back goes through onBackPressed, the same path as the system back key.
        backButton = this.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setContentView(R.layout.filter_activity);

        // The initial fragment is assigned to filterFragment, so the rumble branch of the listener
        // finds it non-null and does not add it a second time. When the activity is recreated,
        // the fragment manager has put the fragments back; the fields take them up instead.
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // A ReverbFragment or ChorusFragment found here is reused, so the listener later hides and
        // shows it rather than adding a duplicate to the container.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof ReverbFragment) filterFragment = (ReverbFragment) fragment;
            if (fragment instanceof ChorusFragment) paramFragment = (ChorusFragment) fragment;
        }
        // Only on a first launch, when nothing was restored, is a ReverbFragment added; this
        // matches the rumble segment checked earlier.
        if(filterFragment == null) {
            filterFragment = new ReverbFragment();
            FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.container, filterFragment);
            fragmentTransaction.commit();
        }
    }
}
