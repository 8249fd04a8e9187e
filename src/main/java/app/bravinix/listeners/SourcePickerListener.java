/*
 * Handles a choice from the audio-source picker. For a non-negative index it defers the action
 * until AppHelpers.showInterstitialThen calls back, then opens the matching source. Indices 0 to 5
 * map to the in-app picker, audio and video documents, a song-link download dialog, the media
 * picker and imported project audio; any other index does nothing. Each launch uses a request code
 * that the activity's result handling must match.
 */
package app.bravinix.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.audiopicker.LocalAudioPicker;
import com.midatia.ezaudiocut_android.ui.bravinix.AudioImportedActivity;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.ui.ad.AfterAdCallback;
import com.bigkoo.alertview.OnItemClickListener;
import app.dialog.SongLinkDialog;

import g.e.b.a.g.a.AppHelpers;

public class SourcePickerListener implements OnItemClickListener {
  public final BraviNixActivity activity;
  public SourcePickerListener(BraviNixActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(final Object item, final int index) {
    // A negative index means nothing was chosen. pendingDialog is cleared in either case.
    if (index >= 0) {
      // index is a final parameter so the anonymous callback can capture it and use it later,
      // inside onComplete.
      AfterAdCallback callback = new AfterAdCallback() {
        @Override
        public void onComplete() {
          // Request codes are 2000 for the in-app picker, 2002 for an audio document, 2003 for a
          // video document, 2001 for a media pick and 2004 for imported audio. Index 3 opens a
          // dialog instead of an activity.
          if (index == 0) {
            // Device audio
            activity.startActivityForResult(new Intent(activity, LocalAudioPicker.class), 2000);
          }
          else if (index == 1) {
            // Local audio
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // CATEGORY_OPENABLE limits the chooser to content that can be opened as a stream.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("audio/*");
            activity.startActivityForResult(intent, 2002);
          }
          else if (index == 2) {
            // Local video
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("video/*");
            activity.startActivityForResult(intent, 2003);
          }
          else if (index == 3) {
            // From internet
            LayoutInflater li = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SongLinkDialog infoDialog = new SongLinkDialog(activity, R.style.AppDialog);
            View infoView = li.inflate(R.layout.download_dlg, null);
            infoDialog.addContentView(infoView, new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            WindowManager.LayoutParams layoutPar = infoDialog.getWindow().getAttributes();
            // Sets the window to 90% of the screen width, e.g. 1080 px becomes 972 px.
            layoutPar.width = (int)(infoDialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.90f);
            infoDialog.getWindow().setAttributes(layoutPar);
            infoDialog.setCanceledOnTouchOutside(false);
            // The download starts from the dialog's confirm button through DownloadClickListener,
            // which receives both the activity and the dialog.
            infoDialog.confirmButton.setOnClickListener(new DownloadClickListener(activity, infoDialog));
            infoDialog.show();
          }
          else if (index == 4) {
            // From media
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("audio/*");
            activity.startActivityForResult(intent, 2001);
          }
          else if (index == 5) {
            // From project
            activity.startActivityForResult(new Intent(activity, AudioImportedActivity.class), 2004);
          }
        }
      };
      // The chosen action runs only from onComplete, which is handed to AppHelpers.showInterstitialThen.
      AppHelpers.showInterstitialThen(this.activity, callback);
    }
    // Cleared after showInterstitialThen returns, whether or not onComplete has run by then.
    activity.pendingDialog = null;
  }
}
