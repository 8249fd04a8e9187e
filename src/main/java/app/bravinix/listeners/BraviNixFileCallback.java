/*
 * Implements the activity's callback interface only to carry an activity and a name;
 * ClipExportHandler casts its callback to this type to read both.
 */
package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

public class BraviNixFileCallback implements BraviNixActivity.BraviNixCallback {
    public final BraviNixActivity activity;
    public final String name;

    public BraviNixFileCallback(BraviNixActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }
}
