/*
 * Runs noise reduction when the confirm dialog's positive button is pressed. It shows a
 * non-cancellable pie-style HUD and starts a NoiseReductionTask over the project's streams,
 * writing a new AAC file in the project directory. Progress is sent through a Handler to the HUD,
 * and completion goes to a callback.
 */
package app.bravinix.listeners;

import android.content.DialogInterface;
import android.os.Handler;

import com.midatia.core.RMPrjStream;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import app.audio.playback.NoiseReductionTask;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.UUID;

public class NoiseReductionClickListener implements DialogInterface.OnClickListener {

    public final BraviNixActivityOld activity;

    public NoiseReductionClickListener(BraviNixActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String title = activity.getString(R.string.MSG_NR_Processing);
        KProgressHUD progressDialog = new KProgressHUD(activity);
        progressDialog.setStyle(KProgressHUD.Style.PIE_DETERMINATE);
        progressDialog.setLabel(title);
        progressDialog.setMaxProgress(100); // 最大値
        progressDialog.setCancellable(false);
        progressDialog.show();

        RMPrjStream[] streams = activity.project.getStreams();

        // A random UUID name stops each run from overwriting an earlier output, giving names like
        // NR_<uuid>.aac. The bare name goes to the callback and the full path goes to the task.
        String s = "NR_" + UUID.randomUUID().toString() + ".aac";
        String path = activity.getProjectDir() + "/" + s;
        NoiseReductionTask task = new NoiseReductionTask(streams, path);
        // A Handler built this way is bound to the looper of the thread running onClick, which is
        // the UI thread for a dialog click, so progress updates reach the HUD on that thread.
        Handler handler = new Handler(new OldNoiseReductionProgressHandler(activity, progressDialog));
        OldNoiseReductionCallback callback = new OldNoiseReductionCallback(activity, handler, s, progressDialog);
        // A task that cannot start (no output file, nothing to read) reports the failure itself.
        if (!task.start(callback)) callback.onComplete(false, path);
    }
}
