/*
 * Starts a PRDownloader download of the URL read from the song link dialog. The link dialog is
 * dismissed first, then a progress dialog that cannot be cancelled is built and shown, and only
 * then is the request built, given its start, pause, cancel and progress listeners, and started.
 * The file goes into the activity's project directory under a random name. OldDownloadCallback
 * gets that directory, the file name and the progress dialog, and the id returned by start is
 * stored on the activity so CancelTaskClickListener can use it.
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
import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

import app.dialog.ProgressDialog;
import app.dialog.SongLinkDialog;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import java.util.UUID;

/**
 * Downloads the linked song into the project directory behind a progress dialog that cannot be
 * dismissed.
 */
public class OldDownloadClickListener implements View.OnClickListener {
    public final BraviNixActivityOld activity;
    public final SongLinkDialog dialog;

    public OldDownloadClickListener(BraviNixActivityOld activity, SongLinkDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String sourceUrl = dialog.parseSongUrl();
        Log.e("String", sourceUrl);
        dialog.dismiss();
        String ext = activity.getExtension(sourceUrl);
        // Extensions longer than four characters become ".unknow". ext is appended straight to the
        // file name.
        if (ext.length() > 4) {
            ext = ".unknow";
        }
        // pathName ends in a slash, and the file name is passed to PRDownloader.download as a
        // separate argument.
        String pathName = activity.getProjectDir() + "/";
        // A random UUID name keeps repeated downloads of one link from overwriting each other.
        String fileName = UUID.randomUUID().toString() + ext;
        String title = activity.getString(R.string.downloading);
        // The progress dialog's button cancels the download through activity.downloadId.
        DialogInterface.OnClickListener listener = new CancelTaskClickListener(activity);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ProgressDialog progressDialog = new ProgressDialog(activity, R.style.AppDialog);
        View layout = inflater.inflate(R.layout.dialog_progress, null);
        progressDialog.addContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        // The window is widened to 90% of the screen width, e.g. 1080 px gives 972, after the
        // content view is added.
        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        params.width = (int) (progressDialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.9f);
        progressDialog.getWindow().setAttributes(params);
        // title comes from a string resource, and the text is set only when the dialog exposes a
        // titleView.
        if (title != null) {
            if (progressDialog.titleView != null) progressDialog.titleView.setText(title);
        }
        progressDialog.buttonListener = listener;
        // Neither an outside touch nor back closes the dialog, so its button listener is the way
        // out.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // All callbacks are attached before start begins the download.
        DownloadRequestBuilder downloadRequest = PRDownloader.download(sourceUrl, pathName, fileName);
        DownloadRequest downloader = downloadRequest.build();
        downloader.setOnStartOrResumeListener(new OldStartNoticeListener(activity));
        downloader.setOnPauseListener(new OldPauseNoticeListener(activity));
        downloader.setOnCancelListener(new OldCancelNoticeListener(activity));
        // ProgressCallback gets the same progressDialog that OldDownloadCallback later receives,
        // so progress and completion act on one dialog.
        downloader.setOnProgressListener(new ProgressCallback(activity, progressDialog));

        // The id from start is kept in downloadId so that CancelTaskClickListener can stop this download.
        activity.downloadId = downloader.start(new OldDownloadCallback(activity, progressDialog, pathName, fileName));
    }
}
