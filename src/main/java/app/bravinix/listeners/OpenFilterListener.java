/*
 * Action callback that opens FilterActivity from the editor activity with an explicit intent. No
 * extras are passed, so the filter screen gets no data through the intent.
 */
package app.bravinix.listeners;

import android.content.Intent;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;
import com.midatia.ezaudiocut_android.ui.filter.FilterActivity;

import app.ui.ad.ActionCallback;

public class OpenFilterListener implements ActionCallback {

    public final BraviNixActivity activity;

    public OpenFilterListener(
            BraviNixActivity activity
    ) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.setClass(activity, FilterActivity.class);
        activity.startActivity(intent);
    }
}
