/*
 * Reads a song URL from the link dialog, closes that dialog and downloads the URL into the
 * activity's project directory under a random UUID file name. Before the download starts, it shows
 * a progress dialog at 90% of the screen width that the user cannot dismiss; its button cancels
 * the download through CancelDownloadListener. The start, pause, cancel and progress listeners and
 * the completion callback each receive the activity. The progress listener and the callback also
 * receive the progress dialog, and the callback also gets the directory and file name. The id
 * returned by start is stored on the activity for the cancel button to read.
 */
package app.bravinix.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.downloader.PRDownloader;

import app.dialog.ProgressDialog;
import app.dialog.SongLinkDialog;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import com.downloader.request.DownloadRequest;

import java.util.UUID;

public class DownloadClickListener implements View.OnClickListener {
    final BraviNixActivity activity;
    final SongLinkDialog dialog;

    public DownloadClickListener(BraviNixActivity activity, SongLinkDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String songUrl = dialog.parseSongUrl();
        Log.e("String", songUrl);
        dialog.dismiss();

        String fileExt = activity.getFileExtension(songUrl);
        // A returned extension longer than four characters is replaced by ".unknow". One of four
        // characters or fewer is kept as returned.
        if(fileExt.length()>4){
            fileExt = ".unknow";
        }
        String dir = activity.getProjectDir() + "/";
        // The random UUID gives each download its own file name, so two downloads of the same URL
        // do not share a target file.
        String fileName = UUID.randomUUID().toString()+fileExt;
		String message = activity.getString(R.string.downloading);
		DialogInterface.OnClickListener cancelListener = new CancelDownloadListener(activity);

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This local variable shadows the dialog field. From here on, "dialog" means the progress
		// dialog, not the song link dialog that was already dismissed.
		ProgressDialog dialog = new ProgressDialog(activity, R.style.AppDialog);
		dialog.addContentView(inflater.inflate(R.layout.dialog_progress, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// 90% of the screen width, e.g. 1000 → 900.
		p.width = (int) (dialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.9F);
		dialog.getWindow().setAttributes(p);
		if (message != null) {
			if (dialog.titleView != null) {
				dialog.titleView.setText(message);
			}
		}
		dialog.buttonListener = cancelListener;
		// Neither a touch outside nor the back key closes the dialog, so the user leaves it
		// through its button, which cancels the download.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();

        DownloadRequest downloader = PRDownloader.download(songUrl, dir, fileName).build();
        downloader.setOnStartOrResumeListener(new StartNoticeListener(activity));
        downloader.setOnPauseListener(new PauseNoticeListener(activity));
        downloader.setOnCancelListener(new CancelNoticeListener(activity));
        downloader.setOnProgressListener(new DownloadProgressListener(activity, dialog));
        // All listeners are assigned before start is called. Its result is kept for
        // CancelDownloadListener.
        activity.downloadId = downloader.start(new DownloadCallback(activity, dialog, dir, fileName));
    }
}
