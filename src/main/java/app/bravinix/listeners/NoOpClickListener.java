/*
 * Click listener that does nothing on tap; it only keeps the activity it was built with, and no
 * code here reads it.
 */
package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

public class NoOpClickListener implements View.OnClickListener {

    public final BraviNixActivityOld activity;

    public NoOpClickListener(BraviNixActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    }
}
