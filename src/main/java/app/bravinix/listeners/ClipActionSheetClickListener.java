/*
 * On click, builds an AlertView action sheet of clip actions, with a title and a cancel entry, and
 * shows it for the activity. Item clicks go to a SourcePickerListener bound to the same activity.
 * The shown sheet is kept in the activity's pendingDialog field.
 */
package app.bravinix.listeners;

import android.view.View;

import com.bigkoo.alertview.AlertView;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

public class ClipActionSheetClickListener implements View.OnClickListener {
    private final BraviNixActivity activity;

    public ClipActionSheetClickListener(BraviNixActivity editActivity) {
        activity = editActivity;
    }

    @Override
    public void onClick(View v) {
        // Entries appear in the sheet in this array's order; the fifth entry is a fixed label,
        // while every other entry comes from a string resource.
        String[] items = new String[]{
                activity.getString(R.string.clip_edit_action_delete),
                activity.getString(R.string.clip_edit_action_export),
                activity.getString(R.string.clip_edit_action_share), activity.getString(R.string.clip_edit_action_soundtone),
                "FileProvider",
                activity.getString(R.string.clip_edit_action_total_mirror)
        };
        String title = activity.getString(R.string.clip_edit_overflow_action_button_title);
        String cancelText = activity.getString(R.string.APPTUS_CANCEL);
        AlertView.Builder builder = new AlertView.Builder();
        builder.setContext(activity);
        builder.setStyle(AlertView.Style.ActionSheet);
        builder.setTitle(title);
        builder.setCancelText(cancelText);
        builder.setOthers(items);
        // Each click makes a new item listener bound to the same activity.
        builder.setOnItemClickListener(new SourcePickerListener(activity));
        // Every click builds a new sheet and replaces the activity's previous pendingDialog reference
        // before the sheet is shown.
        activity.pendingDialog = new AlertView(builder);
        activity.pendingDialog.show();
    }
}
