/*
 * Dialog button handler that asks an AudioExporter to stop by setting its cancelled flag. The
 * activity passed to the constructor is not kept.
 */
package app.bravinix.listeners;

import android.content.DialogInterface;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import app.audio.encode.AudioExporter;

public class OldExportCancelClickListener implements DialogInterface.OnClickListener {
    /**
     * The exporter whose flag the click sets. It is fixed at construction.
     */
    private final AudioExporter exporter;

    public OldExportCancelClickListener(BraviNixActivityOld activity, AudioExporter exporter) {
        this.exporter = exporter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only sets the exporter's cancelled flag. Nothing is interrupted here, so stopping
        // depends on the exporter reading that flag.
        exporter.cancelled = true;
    }
}
