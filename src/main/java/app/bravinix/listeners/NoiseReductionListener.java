/*
 * Runs when the noise-reduction confirmation is accepted. It shows a pie progress HUD scaled 0 to
 * 100 that the user cannot cancel, then starts a NoiseReductionTask over the project's streams,
 * writing a new .aac file in the project directory. Progress goes through a Handler, and
 * completion goes through a callback that shares the same HUD.
 */
package app.bravinix.listeners;

import android.content.DialogInterface;
import android.os.Handler;

import com.kaopiz.kprogresshud.KProgressHUD;

import com.midatia.core.RMPrjStream;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.audio.playback.NoiseReductionTask;

import java.util.UUID;

public class NoiseReductionListener implements DialogInterface.OnClickListener {
  public final BraviNixActivity activity;
  public NoiseReductionListener(BraviNixActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    String message = activity.getString(R.string.processing_audio);
    KProgressHUD progressDialog = new KProgressHUD(activity);
    progressDialog.setStyle(KProgressHUD.Style.PIE_DETERMINATE);
    progressDialog.setLabel(message);
    progressDialog.setMaxProgress(100);
    progressDialog.setCancellable(false);
    progressDialog.show();
    RMPrjStream[] streams = activity.project.getStreams();
    // A random UUID gives each run its own output name, NR_<uuid>.aac, so repeated runs write
    // separate files.
    String fileName = "NR_" + UUID.randomUUID().toString() + ".aac";
    String destFile = activity.getProjectDir() + "/" + fileName;
    NoiseReductionTask task = new NoiseReductionTask(streams, destFile);
    // A Handler created without a Looper binds to the thread calling onClick, which is the UI
    // thread for a dialog click. Messages sent to it are handled by NoiseReductionProgressHandler
    // there.
    Handler handler = new Handler(new NoiseReductionProgressHandler(activity, progressDialog));
    // The callback receives only the file name, while the task was given the full path.
    NoiseReductionCallback callback = new NoiseReductionCallback(activity, handler, fileName, progressDialog);
    // A task that cannot start (no output file, nothing to read) reports the failure itself.
    if (!task.start(callback)) callback.onComplete(false, destFile);
  }
}
