package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import g.e.b.a.g.a.df2;

/**
 * The click only hands an OldPitchDialogAction to df2.p.
 */
public class OldSaveClickListener implements View.OnClickListener {
    final BraviNixActivityOld activity;

    public OldSaveClickListener(BraviNixActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        df2.p(activity, new OldPitchDialogAction(activity));
    }
}
