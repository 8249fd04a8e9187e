/*
 * Dialog for renaming a clip. After its content view is added, it finds the name field and the
 * date and duration labels and installs the dismiss listener that saves the rename. On the first
 * window focus it fills these from the clip, selects the name and shows the soft keyboard after
 * 500 ms. The caller sets the public clip and callback fields before calling show.
 */
package app.cliplist.callbacks;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.audio.edit.DateStyle;
import app.data.ClipListModel;

import com.midatia.ezaudiocut_android.R;
import com.optimus.edittextfield.EditTextField;

import g.e.b.a.g.a.AppHelpers;

import java.util.Timer;
import java.util.TimerTask;

public class RenameClipDialog extends Dialog {
	public Callback callback;
	public ClipListModel clip;
	public EditTextField nameInput;
	public TextView dateText;
	public TextView durationText;
	public boolean firstFocus = true;

	public interface Callback {
	}

	public RenameClipDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		// The lookups must come after super.addContentView, because the views are not part of the
		// dialog until then and findViewById would return null.
		super.addContentView(view, params);

		this.nameInput = findViewById(R.id.info_name);
		this.dateText = findViewById(R.id.info_date_field);
		this.durationText = findViewById(R.id.info_duration_field);

		this.setOnDismissListener(new RenameDismissListener(this));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if(hasFocus) {
			// firstFocus makes the fill happen once, so later focus gains do not overwrite what
			// the user has typed.
			if(firstFocus) {
				if(clip != null) {
					this.nameInput.setText(clip.fileName);
					this.nameInput.setHint(clip.fileName);
					String str = AppHelpers.formatDate(clip.modifyDate, DateStyle.Style1);
					this.dateText.setText(str);
					str = AppHelpers.formatDuration(clip.duration);
					this.durationText.setText(str);
				}
				this.nameInput.selectAll();
				this.nameInput.setFocusable(true);
				this.nameInput.setFocusableInTouchMode(true);
				this.nameInput.requestFocus();
				Timer timer = new Timer();
				// show the soft keyboard once the dialog has settled
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						((InputMethodManager) nameInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
								.showSoftInput(nameInput, 0);
					}
				};
				// The task runs on the Timer's own thread 500 ms after the fields are filled.
				timer.schedule(task, 500);
				firstFocus = false;
			}
		}
	}
}
