package app.bravinix.listeners;

import android.content.DialogInterface;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import app.audio.encode.AudioExporter;

public class DialogConfirmClickListener implements DialogInterface.OnClickListener {
    private final AudioExporter dialog;

    public DialogConfirmClickListener(BraviNixActivityOld activity, AudioExporter exporter) {
        dialog = exporter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only sets the exporter's cancelled flag. Nothing is interrupted here, so stopping
        // depends on the exporter reading that flag.
        this.dialog.cancelled = true;
    }
}
