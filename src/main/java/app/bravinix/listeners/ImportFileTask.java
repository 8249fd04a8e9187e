/*
 * Copies the file behind a content URI into a new temp directory, running as a Runnable, and
 * reports the outcome through a Handler message. The name comes from the document's display name;
 * if that is null or empty, it falls back to the last path segment of the path resolved from the
 * URI. The target path must resolve inside the temp directory before anything is copied. The
 * message bundle carries "result", "path" and "name", and "path" is sent even when the result is
 * false.
 */
package app.bravinix.listeners;

import androidx.documentfile.provider.DocumentFile;

import com.kaopiz.kprogresshud.KProgressHUD;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.audio.edit.FileUtils;
import app.audio.edit.PathManager;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import java.io.File;
import java.io.IOException;

public class ImportFileTask implements Runnable {
    final BraviNixActivityOld activity;
    final Uri uri;
    final KProgressHUD progressHud;
    final Handler handler;

    public ImportFileTask(BraviNixActivityOld activity, Uri uri, KProgressHUD progressHud, Handler handler) {
        this.activity = activity;
        this.uri = uri;
        this.progressHud = progressHud;
        this.handler = handler;
    }

    @Override
    public void run() {
        String name = DocumentFile.fromSingleUri(activity, uri).getName();
        if (name == null || name.length() <= 0) {
            String pathFromUri = FileUtils.getPathFromUri(activity, uri);
            name = pathFromUri.substring(pathFromUri.lastIndexOf("/") + 1);
        }
        // Everything up to the last '/' is dropped, so "a/b.mp3" becomes "b.mp3". A name without
        // '/' is unchanged, because lastIndexOf returns -1 and the substring starts at 0.
        name = name.substring(name.lastIndexOf('/') + 1);
        String dir = PathManager.getInstance().createTempDir();
        String filePath = dir + "/" + name;
        File file = new File(filePath);
        // The && short-circuits, so the copy runs only when the containment check passes;
        // otherwise the result is false and nothing is written.
        boolean ret = isInsideDir(new File(dir), file) && FileUtils.copyUriToFile(activity, uri, file);
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", ret);
        bundle.putString("path", filePath);
        bundle.putString("name", name);
        Message msg = new Message();
        msg.setData(bundle);
        // The progress HUD is dismissed before the message is sent.
        progressHud.dismiss();
        handler.sendMessage(msg);
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. The appended
     * separator stops a sibling such as "/tmp/ab" from matching the base "/tmp/a". An IOException
     * while resolving counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
