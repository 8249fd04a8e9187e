package app.bravinix.listeners;

import android.content.DialogInterface;
import android.os.Handler;

import com.midatia.core.RMPrjStream;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import app.audio.playback.AudioExportTask2;

import g.j.a.e_2;

import java.util.UUID;

public class NoiseReductionClickListener implements DialogInterface.OnClickListener {

    public final BraviNixActivityOld activity;

    public NoiseReductionClickListener(BraviNixActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String title = activity.getString(R.string.MSG_NR_Processing);
        e_2 progressDialog = new e_2(activity);
        // Determinate pie with a maximum of 100.
        progressDialog.f(e_2.b.PIE_DETERMINATE);
        progressDialog.d(title);
        progressDialog.f = 100; // 最大値
        progressDialog.b(false);
        progressDialog.g();

        // All project streams are processed into a new file. The random name keeps earlier results
        // from being overwritten.
        RMPrjStream[] streams = activity.project.getStreams();

        String s = "NR_" + UUID.randomUUID().toString() + ".aac";
        // The task writes to the full path, while the callback gets only the bare name.
        String path = activity.getProjectDir() + "/" + s;
        AudioExportTask2 task = new AudioExportTask2(streams, path);
        // The Handler uses this thread's looper. Dialog clicks arrive on the UI thread, so
        // progress updates land there.
        Handler handler = new Handler(new OldProgressDisplayHandler(activity, progressDialog));
        task.start6(new RecordingCompletionCallback(activity, handler, s, progressDialog));
    }
}
