/*
 * Resets the filter volume to 1.0 from a value seek dialog. It then brings the seek bar, the
 * activity's views and the value text in line with that value.
 */
package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import app.effect.ValueSeekDialog;

public class OldResetVolumeClickListener implements View.OnClickListener {
    private final BraviNixActivityOld activity;
    private final ValueSeekDialog dialog;

    public OldResetVolumeClickListener(BraviNixActivityOld activity, ValueSeekDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        float initial = 1.0F;
        activity.filter.volume = initial;
        activity.filter.update();
        // The seek bar holds the value times 100, matching the seek listener's division, so 1.0
        // shows as 100.
        dialog.valueSeekBar.setProgress(initial * 100.0F);
        // refreshAll and a track view invalidate follow here, where the tempo reset only refreshes
        // the effect text.
        activity.refreshAll();
        activity.trackView.invalidate();
        dialog.valueView.setText(activity.formatTwoDecimals(initial));
    }
}
