/*
 * A dialog button listener that asks an AudioExporter to stop by setting its cancelled flag.
 * Nothing ends until the export itself reads that flag.
 */
package app.bravinix.listeners;

import android.content.DialogInterface;

import app.audio.encode.AudioExporter;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

/**
 * Marks the exporter as cancelled when the dialog button is clicked.
 */
public class ExportCancelClickListener implements DialogInterface.OnClickListener {
    /** The exporter to cancel */
    public final AudioExporter exporter;
    
    /**
     * @param activity The activity instance.
     * @param exporter The exporter to cancel.
     */
    public ExportCancelClickListener(BraviNixActivity activity, AudioExporter exporter) {
        // The activity is not kept; only the exporter is.
        this.exporter = exporter;
    }
    
    /**
     * Repeat clicks set the same value again, so they have no further effect.
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Only the cancelled flag is set. No exporter method is called here.
        exporter.cancelled = Boolean.TRUE;
    }

}
