/*
 * Applies gain live while the volume dialog's seek bar is dragged. Each user move sets
 * filter.volume and pushes it to the filter, refreshes the effect summary and waveform, and shows
 * the value in the dialog.
 */
package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;
import com.midatia.ezaudiocut_android.ui.common.RMSeekBar;

import app.effect.ValueSeekDialog;

public class GainSeekBarListener implements RMSeekBar.OnRMSeekBarChangeListener {

    public final BraviNixActivity activity;
    /**
     * Its valueView shows the gain as formatted by the activity.
     */
    public final ValueSeekDialog dialog;

    public GainSeekBarListener(
            BraviNixActivity activity,
            ValueSeekDialog dialog
    ) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(RMSeekBar seekBar, float progress, boolean fromUser) {
        // Only user drags apply, so setProgress from code, such as the reset to 100, does not
        // re-enter here.
        if(fromUser){
            // Slider percent becomes gain: 150 gives 1.5.
            float volume = progress / 100;
            // Written straight into the activity's filter, which both the summary and the waveform
            // read.
            activity.filter.volume = volume;
            activity.filter.update();
            activity. updateEffectSummary();
            // The waveform is redrawn because fillPeaks scales peaks by filter.volume.
            activity.trackView.invalidate();
            String value = activity.formatFloat(volume);
            dialog.valueView.setText(value);
        }
    }

    /**
     * Touch start and stop need no handling, since only value changes matter.
     */
    @Override
    public void onStartTrackingTouch(RMSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(RMSeekBar seekBar) {
    }
}
