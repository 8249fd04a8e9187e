package com.midatia.ezaudiocut_android.ui.filter;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.common.BaseActicity;

import e.o.a.f0;
import e.o.a.j_2;
import e.o.a.o0;

import app.effect.EffectSettingsFragment;
import app.effect.ReverbFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

public class FilterActivity extends BaseActicity {

    public SegmentedGroup segmentedGroup;
    public ImageButton backButton;
    public EffectSettingsFragment paramFragment;
    public ReverbFragment filterFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
        e.b.a.a actionBar = this.getSupportActionBar();
        actionBar.r(true);
        actionBar.o(true);
        actionBar.p(16);

        actionBar.m(R.layout.filter_btn_bar);
        // These lookups run before setContentView, so segGroup and backBtn must be found outside
        // filter_activity, such as in filter_btn_bar passed to the action bar above.
        segmentedGroup = actionBar.d().findViewById(R.id.segGroup);

        segmentedGroup = this.findViewById(R.id.segGroup);
        // This check runs before the listener is attached, so the initial selection adds no
        // fragment. The ReverbFragment is added at the end of onCreate instead.
        segmentedGroup.check(R.id.rumble);
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                f0 fragmentManager = getSupportFragmentManager();
                j_2 fragmentTransaction = new j_2(fragmentManager);
                // Each fragment is created and added to the container only on its first selection.
                // Later switches reuse the same instance. Both existing fragments then go through
                // p, the chosen one through r, and e is called last.
                if(checkedId == R.id.rumble){
                    if(filterFragment == null) {
                        filterFragment = new ReverbFragment();
                        fragmentTransaction.b(R.id.container, filterFragment);
                    }
                    if(paramFragment != null)
                        fragmentTransaction.p(paramFragment);
                    if(filterFragment != null)
                        fragmentTransaction.p(filterFragment);
                    fragmentTransaction.r(filterFragment);
                }else{
                    if(paramFragment == null) {
                        paramFragment = new EffectSettingsFragment();
                        fragmentTransaction.b(R.id.container, paramFragment);
                    }
                    if(paramFragment != null)
                        fragmentTransaction.p(paramFragment);
                    if(filterFragment != null)
                        fragmentTransaction.p(filterFragment);
                    fragmentTransaction.r(paramFragment);
                }
                fragmentTransaction.e();
            }
        });

        backButton = this.findViewById(R.id.backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setContentView(R.layout.filter_activity);

        // The initial fragment is assigned to filterFragment, so the rumble branch of the listener
        // finds it non-null and does not add it a second time.
        if(filterFragment == null) {
            filterFragment = new ReverbFragment();
        }

        f0 fragmentManager = this.getSupportFragmentManager();
        o0 fragmentTransaction =  new j_2(fragmentManager);
        fragmentTransaction.b(R.id.container, filterFragment);
        fragmentTransaction.e();
    }
}
