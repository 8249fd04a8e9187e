package app.bravinix.listeners;

import com.downloader.OnPauseListener;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

/**
 * Empty implementation; the activity argument is accepted but not stored.
 */
public class ClipEmptyPauseListener implements OnPauseListener {
    public ClipEmptyPauseListener(BraviNixActivity activity) {
    }

    @Override
    public void onPause() {
    }
}
