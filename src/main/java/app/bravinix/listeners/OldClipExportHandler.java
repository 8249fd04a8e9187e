package app.bravinix.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import java.io.File;

/**
 * Handles the message sent once a file is copied: it shows the AAC conversion dialog for the
 * temporary copy when the copy succeeded, and then deletes that copy.
 */
public final class OldClipExportHandler implements Handler.Callback {
    private final BraviNixActivityOld.BraviNixCallback callback;

    public OldClipExportHandler(BraviNixActivityOld.BraviNixCallback editCallback) {
        callback = editCallback;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        boolean copied = bundle.getBoolean("result");
        String originalPath = msg.getData().getString("path");
        String fileName = msg.getData().getString("name");
        // Throws ClassCastException unless the callback given to the constructor is a
        // PendingSaveHolder.
        PendingSaveHolder holder = (PendingSaveHolder) callback;
        // A failed copy is not converted; the copy is deleted either way.
        if (copied) {
            holder.activity.showAacConvertDialog(originalPath, holder.filePath, fileName);
        }

        File copiedFile = new File(originalPath);
        copiedFile.delete();

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
