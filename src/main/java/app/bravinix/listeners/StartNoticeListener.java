/*
 * Receives the downloader's start or resume notice and ignores it, so neither event triggers
 * anything in the activity.
 */
package app.bravinix.listeners;

import com.downloader.OnStartOrResumeListener;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

/**
 * Empty implementation; the activity argument is accepted but not stored.
 */
public class StartNoticeListener implements OnStartOrResumeListener {
    public StartNoticeListener(BraviNixActivity activity) {
    }

    @Override
    public void onStartOrResume() {
    }
}
