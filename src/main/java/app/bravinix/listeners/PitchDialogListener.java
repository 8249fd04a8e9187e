/*
 * Opens the pitch dialog set to the filter's current pitch, and wires later changes back to the
 * filter through PitchChangeListener.
 */
package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.effect.PitchDialog;
import app.ui.ad.ActionCallback;

public class PitchDialogListener implements ActionCallback {
    public final BraviNixActivity activity;

    public PitchDialogListener(BraviNixActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Without a filter there is no pitch to edit, so no dialog is shown.
        if (activity.filter == null) {
            return;
        }

        PitchDialog.Builder builder = new PitchDialog.Builder(activity);
        builder.title = activity.getString(R.string.fx_pitch_label);
        builder.message = "0.00(C)";
        PitchDialog cgDialog = builder.create();
        cgDialog.setRatio(activity.filter.pitch);
        // The listener is attached after setRatio, so the initial value is in place before any
        // change can reach the filter.
        cgDialog.changeListener = new PitchChangeListener(activity);
        cgDialog.show();
    }

}
