/*
 * Dialog whose view references are bound when content is added. addContentView finds the title,
 * bar and cancel button, and the cancel button reports BUTTON_NEGATIVE to buttonListener before
 * dismissing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midatia.ezaudiocut_android.R;

/**
 * Progress of an import, a conversion or a download: a title, a bar from 0 to 100 and a cancel
 * button that calls buttonListener and closes the dialog. The caller adds the content
 * (dialog_progress).
 */
public class ProgressDialog extends Dialog {
    public TextView titleView;
    public ProgressBar progressBar;
    public DialogInterface.OnClickListener buttonListener;

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
        // titleView and progressBar stay null until this runs, so setProgress must not be called
        // before content is added.
        titleView = findViewById(R.id.progress_title);
        progressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.progress_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buttonListener may be null; the dialog then just dismisses.
                if (buttonListener != null) {
                    buttonListener.onClick(ProgressDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            }
        });
    }

    /** Percent, 0 to 100; callable from any thread. */
    public void setProgress(final int percent) {
        // post queues the update on the bar's UI thread, so a worker thread never touches the view
        // directly.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(percent);
            }
        });
    }
}
