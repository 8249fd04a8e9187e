/*
 * When run, opens a pitch dialog seeded from the activity filter's pitch, and does nothing while
 * the filter is null. Later changes made in the dialog go to an OldPitchChangeListener that holds
 * the activity.
 */
package app.bravinix.listeners;

import app.effect.PitchDialog;
import app.ui.ad.ActionCallback;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

/**
 * Open pitch adjustment dialog for pitch shifting.
 */
public class OldPitchDialogAction implements ActionCallback {
    public final BraviNixActivityOld activity;
    
    public OldPitchDialogAction(BraviNixActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.filter != null) {
            // Create pitch adjustment dialog
            PitchDialog.Builder dialogBuilder = new PitchDialog.Builder(activity);
            dialogBuilder.title = activity.getString(R.string.fx_pitch_label);
            // The message starts as a fixed literal.
            dialogBuilder.message = "0.00(C)";
            PitchDialog dialog = dialogBuilder.create();
            float pitchValue = activity.filter.pitch;
            // The ratio is set on the created dialog, after the builder's title and message have
            // been applied.
            dialog.setRatio(pitchValue);
            
            // Set listener
            dialog.changeListener = new OldPitchChangeListener(activity);
            dialog.show();
        }
    }
}
