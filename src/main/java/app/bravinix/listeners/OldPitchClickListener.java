/*
 * Click handler for the pitch button. Unlike the filter button, it makes no recording check before
 * handing off.
 */
package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import g.e.b.a.g.a.AppHelpers;

/**
 * The click only hands an OldPitchDialogAction to AppHelpers.showRewardedThen.
 */
public class OldPitchClickListener implements View.OnClickListener {
    final BraviNixActivityOld activity;

    public OldPitchClickListener(BraviNixActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AppHelpers.showRewardedThen(activity, new OldPitchDialogAction(activity));
    }
}
