package app.bravinix.listeners;

import android.util.Log;

import app.dialog.ProgressDialog;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

public class DownloadCallback2 implements g.d.c {
    final BraviNixActivity activity;
    final ProgressDialog dialog;
    final String dir, fileName;

    public DownloadCallback2(BraviNixActivity activity, ProgressDialog dialog, String dir, String fileName) {
        this.activity = activity;
        this.dialog = dialog;
        this.dir = dir;
        this.fileName = fileName;
    }

    @Override
    public void a() {
        // Both outcomes close the progress dialog first.
        dialog.dismiss();
        // dir already ends with "/", so this is the full path of the downloaded file.
        activity.loadAudioFile(dir + fileName);
    }

    @Override
    public void b(g.d.a error) {
        dialog.dismiss();
        Log.e("Download failed", error.toString());
        String str = activity.getString(2131755189);
        activity.showTip(str, null);
    }
}
