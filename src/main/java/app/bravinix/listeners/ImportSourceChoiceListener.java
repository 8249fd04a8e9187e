/*
 * Acts on the index picked from an AlertView list of import sources. Each index from 0 to 4 starts
 * a different picker inside the callback passed to AppHelpers.showInterstitialThen. Indexes 0, 1,
 * 2 and 4 start activities for a result, and index 3 builds and shows a link dialog. The
 * activity's pendingDialog reference is cleared on every call.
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
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import app.dialog.SongLinkDialog;
import com.bigkoo.alertview.OnItemClickListener;
import app.ui.ad.AfterAdCallback;
import g.e.b.a.g.a.AppHelpers;

/**
 * Handles the import source picked in a choice dialog. Each choice runs inside a
 * AfterAdCallback passed to AppHelpers.showInterstitialThen.
 */
public class ImportSourceChoiceListener implements OnItemClickListener {
	public final BraviNixActivityOld activity;

	public ImportSourceChoiceListener(BraviNixActivityOld activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(Object tag, int which) {
		// A negative index starts nothing; an index above 4 runs the callback with no branch
		// taken.
		if (0 <= which) {
			AppHelpers.showInterstitialThen(activity, new AfterAdCallback() {

				@Override
				public void onComplete() {
					// Each activity branch uses its own request code (2000, 2002, 2003, 2001), so
					// a returning result can be told apart by code.
					if (which == 0) {
						Intent intent = new Intent(activity,
								LocalAudioPicker.class);
						activity.startActivityForResult(intent, 2000);
					} else if (which == 1) {
						// ACTION_GET_CONTENT with CATEGORY_OPENABLE asks only for content that can
						// be opened as a stream, here filtered to audio MIME types; the next
						// branch does the same for video.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("audio/*");
						activity.startActivityForResult(intent, 2002);
					} else if (which == 2) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("video/*");
						activity.startActivityForResult(intent, 2003);

					} else if (which == 3) {
						LayoutInflater inflater = (LayoutInflater) activity
								.getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
						SongLinkDialog songLinkDialog = new SongLinkDialog(
								activity, R.style.AppDialog);
						View layout = inflater.inflate(R.layout.download_dlg,
								null);
						songLinkDialog.addContentView(layout,
								new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.FILL_PARENT));

						WindowManager.LayoutParams params = songLinkDialog
								.getWindow().getAttributes();
						// The dialog width is 90% of the screen width in pixels, e.g. 1080 px
						// gives 972.
						params.width = (int) (songLinkDialog.getContext().getResources().getDisplayMetrics().widthPixels * 0.9f);
						songLinkDialog.getWindow().setAttributes(params);
						// Touches outside the dialog do not close it, so it ends only through its
						// own controls.
						songLinkDialog.setCanceledOnTouchOutside(false);
						View.OnClickListener listener = new OldDownloadClickListener(
								activity, songLinkDialog);
						// The confirm button's listener receives both the activity and this
						// dialog.
						songLinkDialog.confirmButton.setOnClickListener(
								listener);
						songLinkDialog.show();
					} else if (which == 4) {
						// ACTION_PICK with an audio type asks for an item from a content
						// collection rather than an openable document.
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("audio/*");
						activity.startActivityForResult(intent, 2001);

					}
				}
			});
		}
		// Runs once showInterstitialThen returns, whatever the index, including a negative one.
		activity.pendingDialog = null;
	}

}
