/*
 * Builds and shows the tempo dialog when run. It inflates the value seek layout into a
 * ValueSeekDialog, sizes the window, sets the title and loads the bar with the current filter
 * speed. Moving the bar goes through OldTempoSeekBarListener, which writes speed = progress / 100.
 * The confirm button goes through OldResetTempoClickListener, which sets the speed back to 1.0.
 * Both listeners use this dialog instance to update the value text.
 */
package app.bravinix.listeners;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.effect.ValueSeekDialog;
import app.ui.ad.ActionCallback;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

/**
 * Opens the seek bar dialog for the filter's speed value.
 */
public class OldTempoDialogAction implements ActionCallback {
    public final BraviNixActivityOld activity;

    public OldTempoDialogAction(BraviNixActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Nothing opens without a filter, because every later step reads or writes filter.speed.
        if (activity.filter != null) {
            Resources res = activity.getResources();
            String volumeString = res.getString(R.string.fx_gain_change_label);
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ValueSeekDialog valueSeekDialog = new ValueSeekDialog(activity,
                    R.style.AppDialog);
            View contentView = inflater.inflate(R.layout.dialog_value_seek, null);
            valueSeekDialog.addContentView(contentView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            // initViews is called after addContentView and before any of the dialog's view fields
            // are used.
            valueSeekDialog.initViews();
            WindowManager.LayoutParams wl = valueSeekDialog.getWindow().getAttributes();
            // The window width is 90% of the screen width, e.g. 1000 becomes 900.
            wl.width = (int) (valueSeekDialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.9f);
            valueSeekDialog.getWindow().setAttributes(wl);
            // The title is set only when the string is not null; otherwise the layout's own title
            // text stays.
            if (volumeString != null) {
                TextView tv = contentView.findViewById(R.id.text_title);
                tv.setText(volumeString);
            }
            // The bar works in speed × 100, so 50 to 300 covers speeds 0.50 to 3.00.
            valueSeekDialog.valueSeekBar.setMin(50.0f);
            valueSeekDialog.valueSeekBar.setMax(300.0f);
            // Speed 1.25 gives progress 125. The cast truncates, so 1.259 also gives 125.
            final int progress = (int) (activity.filter.speed * 100.0f);
            valueSeekDialog.valueSeekBar.setProgress(progress);
            // The text is formatted from the untruncated speed while the bar holds the truncated
            // one, so the two can differ slightly, e.g. 1.259 against bar 125.
            valueSeekDialog.valueView.setText(activity.formatTwoDecimals(activity.filter.speed));
            // The seek bar writes new speeds back to the filter. The confirm button resets the
            // speed to 1.0.
            valueSeekDialog.valueSeekBar.setOnRMSeekBarChangeListener(new OldTempoSeekBarListener(activity, valueSeekDialog));
            valueSeekDialog.confirmButton.setOnClickListener(new OldResetTempoClickListener(activity, valueSeekDialog));
            // show comes last, after both listeners are attached.
            valueSeekDialog.show();
        }
    }
}
