package app.bravinix.listeners;

import android.view.View;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

public class ActionSheetClickListener implements View.OnClickListener {

    public final BraviNixActivityOld activity;

    public ActionSheetClickListener(BraviNixActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String title1 = activity.getString(R.string.msg_ci_19);
        String title2 = activity.getString(R.string.msg_ci_20);
        String title4 = activity.getString(R.string.msg_ci_17);
        String title5 = activity.getString(R.string.msg_ci_18);
        // This label is a literal, not a string resource, so it is not translated.
        String title6 = "FileProvider";
        String title7 = activity.getString(R.string.msg_ci_22);
        String cancelButton = activity.getString(R.string.msg_cm_0);

        // Options appear in this order. title7 is the sheet heading, not an option.
        String[] titles = { title1, title2, title4, title5, title6 };

        g.b.a.a.c config = new g.b.a.a.c();
        config.a = activity;
        config.b = g.b.a.a.e_2.ActionSheet;
        config.c = title7;
        config.e = cancelButton;
        config.g = titles;
        config.h = new ImportSourceChoiceListener(activity);

        // Kept on the activity, replacing any earlier dialog reference, and shown at once.
        activity.pendingDialog = new g.b.a.a(config);
        activity.pendingDialog.d();
    }

}
