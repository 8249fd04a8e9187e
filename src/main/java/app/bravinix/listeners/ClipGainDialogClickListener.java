/*
 * Builds and shows a value-seek dialog for the activity's filter volume when a view is clicked,
 * and does nothing while the filter is null. The inflated content view is attached before
 * initViews runs. After that the window is widened to 90% of the screen and the seek bar is seeded
 * from the current volume. A GainSeekBarListener handles seek-bar changes and a
 * ResetVolumeClickListener handles the confirm button, and each is given the activity and the
 * dialog.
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

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

/**
 * Opens the volume adjustment dialog.
 */
public class ClipGainDialogClickListener implements View.OnClickListener {
    public final BraviNixActivity activity;
    
    public ClipGainDialogClickListener(BraviNixActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.filter != null) {
            Resources resources = activity.getResources();
            String dialogTitle = resources.getString(R.string.fx_main_gain_label);

            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
                    
            ValueSeekDialog dialog = new ValueSeekDialog(activity, R.style.AppDialog);
            View contentView = layoutInflater.inflate(R.layout.dialog_value_seek, null);
            dialog.addContentView(contentView, 
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, 
                            LinearLayout.LayoutParams.FILL_PARENT));
            // This call comes after the content view is attached and before valueSeekBar,
            // valueView and confirmButton are used below.
            dialog.initViews();
            
            // Adjust dialog width
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The window takes 90% of the screen width, e.g. 1000 px gives 900.
            params.width = (int)(activity.getResources().getDisplayMetrics().widthPixels * 0.9F);
            dialog.getWindow().setAttributes(params);
            
            // Set dialog title
            if (dialogTitle != null) {
                TextView titleView = contentView.findViewById(R.id.text_title);
                titleView.setText(dialogTitle);
            }
            
            // The bounds are in hundredths of the volume, the same scale used for the progress
            // below, so the bar covers volumes 0 to 6.
            dialog.valueSeekBar.setMax(600.0F);
            dialog.valueSeekBar.setMin(0.0F);
            float gainValue = activity.filter.volume;
            
            // A volume of 1.25 becomes progress 125; the cast truncates, so 0.999 gives 99.
            int seekBarValue = (int)(gainValue * 100.0F);
            dialog.valueSeekBar.setProgress(seekBarValue);
            dialog.valueView.setText(activity.formatFloat(activity.filter.volume));
            dialog.valueSeekBar.setOnRMSeekBarChangeListener(
                    new GainSeekBarListener(activity, dialog));
            
            // Set button click listener
            dialog.confirmButton.setOnClickListener(
                    new ResetVolumeClickListener(activity, dialog));
            dialog.show();
        }
    }
}
