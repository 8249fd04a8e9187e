/*
 * Shows export progress in a progress dialog and, once the export ends, inserts the produced file
 * into the activity's project at the head cursor. onComplete dismisses the dialog at once, then
 * posts the rest of its work one millisecond later on the activity's UI handler. There, a failed
 * export or a failed insert shows a tip and stops. On success it pauses playback if playing,
 * closes the player, syncs the cursor and asks for a layout refresh.
 */
package app.bravinix.listeners;

import android.os.Message;

import app.audio.encode.AudioExporter;
import app.dialog.ProgressDialog;
import app.audio.editor.record.ProjectManager;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

/**
 * Callback for exporting audio results.
 */
public class ExportResultCallback
        implements AudioExporter.ExportListener {
    public final BraviNixActivity activity;
    public final ProgressDialog progressDialog;
    public final String name;
    
    public ExportResultCallback(BraviNixActivity activity,
            ProgressDialog dialog, String name) {
        this.activity = activity;
        progressDialog = dialog;
        this.name = name;
    }

    @Override
    public void onProgress(float progress) {
        // Progress arrives as a fraction; 0.42 shows as 42, and the cast truncates.
        progressDialog.setProgress((int) (progress * 100.0F));
    }
        
    
    @Override
    public void onComplete(final Boolean success, final String outputFilename) {
        progressDialog.dismiss();
        
        // schedule an action for the next iteration
        activity.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run () {
                if (success == false) {
                    String s = activity.getString(R.string.import_failed);
                    activity.showTip(s, null);
                    return;
                }
    
                // Only the text after the last slash is kept, so a/b/clip.m4a becomes clip.m4a;
                // with no slash, lastIndexOf gives -1 and the whole name is kept.
                String fileName = outputFilename.substring(outputFilename.lastIndexOf("/") + 1);
    
                long position = activity.project.getHeadCursor();
    
                // Insert the exported file at the current position.
                long id = activity.project.insertAudio(fileName, name, position);
                // An id of 0 is treated as a failed insert, so the player is left as it is and no
                // refresh is sent.
                if (id == 0) {
                    String s = activity.getString(R.string.insert_audio_failed);
                    activity.showTip(s, null);
                    return;
                }
                
                if (activity.getPlayState() == ProjectManager.PlayState.PLAY) {
                    activity.pausePlayback();
                }
    
                // The refresh message is sent only after the player is closed and the cursor synced.
                Message message = new Message();
                message.what = BraviNixActivity.MSG_REFRESH_LAYOUT;
    
                activity.closePlayer();
                activity.syncPlayCursor();
                activity.uiHandler.sendMessage(message);
            }
        }, 1);
    }
}
