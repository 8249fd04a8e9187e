/*
 * Receives the callbacks of one AudioExportTask run started from BraviNixActivity. onProgress
 * turns a 0–1 fraction into a percent message for progressHandler. onFinished first stores a
 * successful export as an audio list row built from the constructor's title, format and duration.
 * Then, on the UI thread, it closes the HUD and uses two saved preferences, a request count and
 * the last request time, to decide whether to start an in-app review.
 */
package app.audio.editor.ui.clip;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.kaopiz.kprogresshud.KProgressHUD;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.audio.playback.AudioExportTask;
import app.audio.editor.record.AppPrefs;
import app.data.AudioListDao;
import app.data.AudioListModel;
import app.setting.ReviewFlowListener;
import app.setting.ReviewHost;


import java.io.File;
import java.util.Date;

// AudioExportTaskのリスナー
public class ClipExportListener implements AudioExportTask.ProgressListener {

    /**
     * Receives progress and completion from an export. On success it records the file in the audio
     * list; on every finish it closes the dialog and may ask for a review.
     */
    public final BraviNixActivity activity;
    /**
     * Becomes the row's fileName, while the row's uuid comes from the exported file's own name.
     */
    public final String title;
    /**
     * Its label becomes the row's fileType.
     */
    public final AppPrefs.RecordFormat format;
    public final long duration;
    /**
     * Receives one Message per progress update, carrying a "progress" percent in its Bundle.
     */
    public final Handler progressHandler;
    /**
     * Dismissed on the UI thread at the end of every export, whether or not it succeeded.
     */
    public final KProgressHUD progressDialog;

    public ClipExportListener(
            BraviNixActivity activity,
            String title,
            AppPrefs.RecordFormat format,
            long duration,
            KProgressHUD progressDialog,
            Handler progressHandler
    ) {
        this.activity = activity;
        this.title = title;
        this.format = format;
        this.duration = duration;
        this.progressDialog = progressDialog;
        this.progressHandler = progressHandler;
    }

    /**
     * @param exportedFilePath 処理した音声ファイルのフルパス
     */
    @Override
    public void onFinished(boolean success, String exportedFilePath) {
        // Only a successful export adds a list entry. The dialog is closed and the review check
        // runs whether or not the export succeeded.
        if (success) {
            File file = new File(exportedFilePath);
            // The stored name is the text between the last '/' and the last '.', so
            // "/dir/EXP_1.m4a" gives "EXP_1". A path lacking either character is not recorded.
            int slashIndex = exportedFilePath.lastIndexOf("/");
            // lastIndexOf gives -1 when the character is missing, which fails the check below.
            int dotIndex = exportedFilePath.lastIndexOf(".");
            if (slashIndex >= 0 && dotIndex >= 0) {
                // Moves past the slash, so the name starts at the first character of the file
                // name.
                slashIndex++;
                // 拡張子を除いたファイル名
                String name = exportedFilePath.substring(slashIndex, dotIndex);
                // A path like "/dir/.m4a" yields an empty name and is skipped.
                if (name.length() > 0) {
                    AudioListDao dao = new AudioListDao(activity);
                    AudioListModel model = new AudioListModel();
                    // The file name without its extension serves as the row's key.
                    model.uuid = name;
                    model.fileName = title;
                    model.duration = duration;
                    // File.length() gives 0 when the file does not exist.
                    model.fileSize = file.length();
                    model.fileType = format.label;
                    model.sourceType = "EXPT";
                    // The insert notice is broadcast only when the row was actually stored.
                    if (dao.insertAudio(model)) {
                        // This is a local broadcast, so only receivers registered in this app's
                        // process hear it.
                        Intent intent = new Intent("Notice_Insert_RecFile");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                }
            }
        }

        // Runs on the UI thread because it dismisses the dialog and starts the review flow.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissed before the review check, so the HUD closes whether or not a review
                // follows.
                progressDialog.dismiss();

                // It overrides nothing, so ReviewFlowListener gets only the default behaviour of
                // ReviewHost.
                ReviewHost host = new ReviewHost() {};
                AppPrefs appPrefs = AppPrefs.get();
                Date reqDate = new Date();
                // With no date stored yet the default is now, so diffDay starts at 0. A count of 0
                // still shows the review at once.
                long compLong = appPrefs.prefs.getLong("RequestReviewDate", reqDate.getTime());
                Date compDate = new Date(compLong);
                // This is the number of milliseconds since the last request. A stored time in the
                // future makes it negative, and then every day-based check below fails.
                long diffTime = (new Date().getTime() - compDate.getTime());
                // Whole days, truncated: 47 hours give 1.
                long diffDay = diffTime / 1000 / 86400;
                int requestReviewCount = AppPrefs.get().prefs.getInt("requestReviewCount", 0);

                // Stays false while the current tier's interval has not passed. For example, a
                // count of 9 with diffDay 6 shows nothing, while diffDay 7 shows the review.
                boolean reviewFlg = false;
                //表示するごとにカウント＋表示周期が広がる
                //-未表示            : 即時
                //-1〜3回表示        : 1日毎
                //-4〜7回表示        : 3日毎
                //-8回以上表示       : 7日毎
                if(requestReviewCount == 0){reviewFlg = true;}
                else if(requestReviewCount <= 3 && diffDay >= 1){reviewFlg = true;}
                else if(requestReviewCount <= 7 && diffDay >= 3){reviewFlg = true;}
                else if(requestReviewCount >= 8 && diffDay >= 7){reviewFlg = true;}
                // Example: after 5 requests, a last request 2 days ago shows nothing, while one 3
                // days ago shows the review.
                if(true == reviewFlg){
                    AppPrefs countPrefs = AppPrefs.get();
                    // Count and date are saved before the request is made, so a request that later
                    // fails still counts as shown.
                    int newCount = countPrefs.prefs.getInt("requestReviewCount", 0) + 1;
                    // commit() writes synchronously, so both the count and the date are stored
                    // before the review request starts.
                    SharedPreferences.Editor editor = countPrefs.prefs.edit();
                    editor.putInt("requestReviewCount", newCount);
                    editor.commit();
                    // This request time starts the next waiting interval.
                    long time = new Date().getTime();
                    SharedPreferences.Editor dateEditor = countPrefs.prefs.edit();
                    dateEditor.putLong("RequestReviewDate", time);
                    dateEditor.commit();

                    Context applicationContext = activity.getApplicationContext();
                    // Falls back to the activity itself when no application context is returned.
                    Context context = applicationContext == null ? activity : applicationContext;
                    ReviewManager manager = ReviewManagerFactory.create(context);
                    // Without the store service the request fails, and the same listener below
                    // still receives it.
                    manager.requestReviewFlow().addOnCompleteListener(new ReviewFlowListener(manager, activity, host));
                }
            }
        });
    }

    /**
     * Takes a 0–1 fraction: 0.456 becomes 45 after truncation. Sending through the handler puts
     * the HUD update on the handler's looper rather than the caller's thread.
     */
    @Override
    public void onProgress(float progress) {
        Bundle data = new Bundle();
        data.putInt("progress", (int) (progress * 100));
        Message msg = new Message();
        msg.setData(data);
        progressHandler.sendMessage(msg);
    }
}
