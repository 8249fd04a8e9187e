/*
 * Receives progress and completion from a NoiseReductionTask. Progress is forwarded as a percent
 * message to the given Handler. On completion it either swaps the denoised file into the activity
 * or shows a toast, and then it closes the progress HUD.
 */
package app.bravinix.listeners;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.audio.playback.NoiseReductionTask;

import com.kaopiz.kprogresshud.KProgressHUD;

// ノイズ除去時のコールバック
public class NoiseReductionCallback implements NoiseReductionTask.ExportListener{

    public final BraviNixActivity activity;
    public final Handler handler;
    public final String fileName;
    public final KProgressHUD progressDialog;

    public NoiseReductionCallback(
            BraviNixActivity activity,
            Handler handler,
            String fileName,
            KProgressHUD progressDialog
    ) {
        this.activity = activity;
        this.handler = handler;
        this.fileName = fileName;
        this.progressDialog = progressDialog;
    }
    @Override
    public void onProgress(float progress) {
        Bundle data = new Bundle();
        // The task's fraction becomes a whole percent for the HUD, truncated: 0.429 gives 42.
        data.putInt("progress", (int) (progress * 100));
        Message msg = new Message();
        msg.setData(data);
        // The message carries only the bundle, so the receiving handler must read the "progress"
        // key and not what or arg1.
        handler.sendMessage(msg);
    }
    @Override
    public void onComplete(Boolean bSuccess, String inputFilePath) {
        if(bSuccess == true){
            // fileName is the bare output name, not the full path that was given to the task.
            activity.replaceActiveObjectWithFile(fileName);
        }else{
            String message = activity.getString(R.string.MSG_NR_NotImplement);
            if(bSuccess == false){
                Toast toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        Log.d("nr End", "");
        // Dismissed after both outcomes, so the non-cancellable HUD is closed either way.
        progressDialog.dismiss();
    }
}
