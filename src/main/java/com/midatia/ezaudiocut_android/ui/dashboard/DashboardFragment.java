package com.midatia.ezaudiocut_android.ui.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import e.o.a.w;

public class DashboardFragment extends w {

    /**
     * A zero resource id yields no view; otherwise the layout is inflated without attaching it to
     * the parent.
     */
    @Override
    public View K(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (this.i0_2 != 0) {
            return layoutInflater.inflate(this.i0_2, viewGroup, false);
        }
        return null;
    }
}
