package app.bravinix.listeners;

import android.content.DialogInterface;

import com.downloader.PRDownloader;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

public class CancelDownloadListener implements DialogInterface.OnClickListener {
    final BraviNixActivity activity;

    public CancelDownloadListener(BraviNixActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Zero or negative download id is skipped. The button index which is ignored.
        if(activity.downloadId > 0)
            PRDownloader.cancel(activity.downloadId);
    }
}
