package app.bravinix.listeners;

import android.content.DialogInterface;

import app.audio.encode.AudioExporter;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

/**
 * Marks the exporter as cancelled when the dialog button is clicked.
 */
public class SetFlagOnClickListener implements DialogInterface.OnClickListener {
    /** The flag holder */
    public final AudioExporter flagHolder;
    
    /**
     * @param context The activity instance.
     * @param flag The exporter to cancel.
     */
    public SetFlagOnClickListener(BraviNixActivity context, AudioExporter flag) {
        // The activity is not kept; only the exporter is.
        this.flagHolder = flag;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Only the cancelled flag is set. No exporter method is called here.
        flagHolder.cancelled = Boolean.TRUE;
    }

}
