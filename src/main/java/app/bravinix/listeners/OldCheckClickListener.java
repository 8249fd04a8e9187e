package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import g.e.b.a.g.a.df2;

public class OldCheckClickListener implements View.OnClickListener {
    final BraviNixActivityOld activity;

    public OldCheckClickListener(BraviNixActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // When canRecord() is false, the click does nothing.
        if(activity.canRecord()) {
            df2.p(activity, new ConfirmDialogListener(activity));
        }
    }
}
