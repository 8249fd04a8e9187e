package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

/**
 * Empty implementation; the activity argument is accepted but not stored.
 */
public class ClipEmptyActionListener implements g.d.b {
    public ClipEmptyActionListener(BraviNixActivity activity) {
    }

    @Override
    public void a() {
    }
}
