package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

/**
 * Holds the activity and a file path as a BraviNixCallback; it adds no methods.
 */
public class PendingSaveHolder implements BraviNixActivityOld.BraviNixCallback {
    final BraviNixActivityOld activity;
    final String filePath;

    public PendingSaveHolder(BraviNixActivityOld activity, String filePath) {
        this.activity = activity;
        this.filePath = filePath;
    }
}
