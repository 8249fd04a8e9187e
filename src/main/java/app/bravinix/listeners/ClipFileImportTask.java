/*
 * Copies the content behind a picked URI into a new temporary directory under its display name,
 * then reports the outcome to a handler. The message bundle carries result, path and name, the
 * keys ClipExportHandler reads before exporting and deleting the copy.
 */
package app.bravinix.listeners;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.documentfile.provider.DocumentFile;

import com.kaopiz.kprogresshud.KProgressHUD;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import java.io.File;

import app.audio.edit.FileUtils;
import app.audio.edit.PathManager;

public class ClipFileImportTask implements Runnable {
    private final BraviNixActivity activity;
    private final Uri uri;
    private final KProgressHUD progressHud;
    private final Handler handler;

    public ClipFileImportTask(BraviNixActivity activity, Uri uri, KProgressHUD progressHud, Handler handler) {
        this.activity = activity;
        this.uri = uri;
        this.progressHud = progressHud;
        this.handler = handler;
    }

    @Override
    public void run() {
        DocumentFile documentFile = DocumentFile.fromSingleUri(activity, uri);
        String documentFileName = documentFile.getName();
        // If the provider gives no display name, the name is derived from a file path resolved
        // from the URI.
        if (documentFileName == null || documentFileName.length() <= 0) {
            String absolutePath = FileUtils.getPathFromUri(activity, uri);
            documentFileName = g.a.b.a.PathHelpers.afterLast(absolutePath, "/", 1);
        }
        // Only the last path segment is kept, so a name containing separators cannot place the
        // copy outside tempDir.
        documentFileName = lastNameSegment(documentFileName);

        String tempDir = PathManager.getInstance().createTempDir();
        String saveFilePath = tempDir + "/" + documentFileName;
        File saveFile = new File(saveFilePath);
        // A failed copy is reported through the flag, not thrown; path and name are still sent.
        boolean success = FileUtils.copyUriToFile(activity, uri, saveFile);
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", success);
        bundle.putString("path", saveFilePath);
        bundle.putString("name", documentFileName);
        Message msg = new Message();
        msg.setData(bundle);
        // The progress HUD is dismissed before the message is sent, whether or not the copy succeeded.
        progressHud.dismiss();
        handler.sendMessage(msg);
    }

    /**
     * Returns the text after the last '/' or '\'; for example, "a/b\c.mp3" gives "c.mp3". "." and
     * ".." become "_" and "__". Null stays null, and a name ending in a separator gives an empty
     * string.
     */
    private static String lastNameSegment(String name) {
        if (name == null) {
            return null;
        }
        // lastIndexOf returns -1 when there is no separator, so adding 1 starts at 0 and the whole
        // name is kept.
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (base.equals(".") || base.equals("..")) {
            return base.replace('.', '_');
        }
        return base;
    }
}
