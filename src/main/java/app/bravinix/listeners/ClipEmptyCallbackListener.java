package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

/**
 * Empty implementation; the activity argument is accepted but not stored.
 */
public class ClipEmptyCallbackListener implements g.d.f_2 {
    public ClipEmptyCallbackListener(BraviNixActivity activity) {
    }

    @Override
    public void a() {
    }
}
