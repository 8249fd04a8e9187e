/*
 * Meets the downloader's cancel interface with a no-op, so a cancelled download changes nothing in
 * the activity.
 */
package app.bravinix.listeners;

import com.downloader.OnCancelListener;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

/**
 * Empty implementation; the activity argument is accepted but not stored.
 */
public class CancelNoticeListener implements OnCancelListener {
    public CancelNoticeListener(BraviNixActivity activity) {
    }

    @Override
    public void onCancel() {
    }
}
