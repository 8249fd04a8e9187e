package app.bravinix.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import java.io.File;

/**
 * Handles the message sent after a picked file is copied to a temporary path. It exports from that
 * copy when the copy succeeded, then deletes the copy.
 */
public final class ClipExportHandler implements Handler.Callback {
    private final BraviNixActivity.BraviNixCallback callback;

    public ClipExportHandler(BraviNixActivity.BraviNixCallback editCallback) {
        callback = editCallback;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        boolean copied = bundle.getBoolean("result");
        String originalPath = msg.getData().getString("path");
        String fileName = msg.getData().getString("name");
        // Throws ClassCastException unless the callback given to the constructor is a
        // BraviNixFileCallback.
        BraviNixFileCallback fileCallback = (BraviNixFileCallback) callback;

        // A failed copy is not converted; the copy is deleted either way.
        if (copied) {
            fileCallback.activity.convertAndExport(originalPath, fileCallback.name, fileName);
        }

        File copiedFile = new File(originalPath);
        copiedFile.delete();

        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
