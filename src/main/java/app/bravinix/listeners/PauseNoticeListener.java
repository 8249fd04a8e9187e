/*
 * Receives the downloader's pause notice and ignores it, so a paused download triggers nothing in
 * the activity.
 */
package app.bravinix.listeners;

import com.downloader.OnPauseListener;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

/**
 * Empty implementation; the activity argument is accepted but not stored.
 */
public class PauseNoticeListener implements OnPauseListener {
    public PauseNoticeListener(BraviNixActivity activity) {
    }

    @Override
    public void onPause() {
    }
}
