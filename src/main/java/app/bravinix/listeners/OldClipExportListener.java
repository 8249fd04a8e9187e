/*
 * Listener for an AudioExportTask run started from BraviNixActivityOld. onProgress packs a
 * truncated percent into a Message for the given Handler. On success, onFinished takes a key from
 * the output file's name and inserts a row with the constructor's title, format and duration. It
 * then dismisses the HUD directly on whatever thread made the call, with no review step.
 */
package app.bravinix.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kaopiz.kprogresshud.KProgressHUD;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import java.io.File;

import app.audio.edit.PathManager;
import app.audio.playback.AudioExportTask;
import app.audio.editor.record.AppPrefs;
import app.data.AudioListDao;
import app.data.AudioListModel;

/**
 * On success, records the exported file in the audio list and broadcasts a notice. The progress HUD
 * closes either way.
 */
public class OldClipExportListener implements AudioExportTask.ProgressListener {
    private final BraviNixActivityOld activity;

    private final String title;
    private final AppPrefs.RecordFormat format;
    private final long duration;
    private final KProgressHUD progressHud;
    /**
     * Receives one progress message per onProgress call.
     */
    private final Handler handler;

    public OldClipExportListener(BraviNixActivityOld activity, String title, AppPrefs.RecordFormat format, long duration,
                                 KProgressHUD progressHud, Handler handler) {
        this.activity = activity;
        this.title = title;
        this.format = format;
        this.duration = duration;
        this.progressHud = progressHud;
        this.handler = handler;
    }

    @Override
    public void onProgress(float progress) {
        Bundle bundle = new Bundle();
        // A fraction from 0 to 1 becomes a truncated percent, so 0.999 gives 99.
        bundle.putInt("progress", (int) (progress * 100.0F));
        // Each update allocates a new Message.
        Message msg = new Message();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onFinished(boolean success, String result) {
        if (success) {
            File file = new File(result);
            // lastIndexOf gives -1 when the character is missing, which fails the check below.
            int slashIndex = result.lastIndexOf("/");
            int dotIndex = result.lastIndexOf(".");
            // Both a slash and a dot are required. For example, "/rec/take1.wav" gives the name
            // "take1".
            if (slashIndex >= 0 && dotIndex >= 0) {
                // Steps past the slash so that it is not part of the name.
                slashIndex++;
                // file name between the last slash and the extension
                String fileName = result.substring(slashIndex, dotIndex);
                // A name like ".wav", with nothing before the dot, gives an empty name and is not
                // recorded.
                if (fileName.length() > 0) {
                    // The activity serves as the DAO's Context.
                    AudioListDao dao = new AudioListDao(activity);
                    AudioListModel model = new AudioListModel();
                    model.uuid = fileName;
                    // The stored title comes from the constructor, while the file size is read from
                    // the result path.
                    model.fileName = title;
                    model.duration = duration;
                    // File.length() gives zero if the file does not exist.
                    model.fileSize = file.length();
                    model.fileType = format.label;
                    // Tags the row as an export.
                    model.sourceType = "EXPT";
                    // The insert notice is sent only when the DAO insert reports success.
                    if (dao.insertAudio(model)) {
                        // This is a local broadcast, heard only by receivers registered in this
                        // process.
                        Intent intent = new Intent("Notice_Insert_RecFile");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                }
            }
        }

        // Runs on both success and failure, so the progress HUD always closes.
        progressHud.dismiss();
    }
}
