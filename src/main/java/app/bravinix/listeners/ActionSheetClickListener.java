/*
 * Shows the import-source action sheet when its view is tapped. Five option titles, a heading and
 * a cancel label are read and passed to an AlertView.Builder in ActionSheet style, and item taps
 * go to an ImportSourceChoiceListener built on the same activity. The dialog is stored on the
 * activity before it is shown.
 */
package app.bravinix.listeners;

import android.view.View;

import com.bigkoo.alertview.AlertView;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

public class ActionSheetClickListener implements View.OnClickListener {

    public final BraviNixActivityOld activity;

    public ActionSheetClickListener(BraviNixActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String recordingsTitle = activity.getString(R.string.msg_ci_19);
        String audioFileTitle = activity.getString(R.string.msg_ci_20);
        String videoTitle = activity.getString(R.string.msg_ci_17);
        String linkTitle = activity.getString(R.string.msg_ci_18);
        String mediaTitle = "FileProvider";
        String heading = activity.getString(R.string.msg_ci_22);
        String cancelButton = activity.getString(R.string.msg_cm_0);

        // Options appear in this order. The heading is not an option.
        String[] titles = { recordingsTitle, audioFileTitle, videoTitle, linkTitle, mediaTitle };

        AlertView.Builder config = new AlertView.Builder();
        config.setContext(activity);
        config.setStyle(AlertView.Style.ActionSheet);
        config.setTitle(heading);
        config.setCancelText(cancelButton);
        config.setOthers(titles);
        config.setOnItemClickListener(new ImportSourceChoiceListener(activity));

        // Stored on pendingDialog so the activity holds the open sheet; each tap replaces the
        // earlier reference with a new dialog.
        activity.pendingDialog = new AlertView(config);
        activity.pendingDialog.show();
    }

}
