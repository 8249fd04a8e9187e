/*
 * Dialog offering an ad choice through cancel, confirm and close controls, which are wired when
 * content is added. The click listeners cast its listener field, when set, to DialogAction.
 * Confirm shows a rewarded interstitial through ShowAdClickListener, cancel starts a purchase, and
 * close only dismisses. Each control dismisses the dialog first.
 */
package app.ui.ad;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.midatia.ezaudiocut_android.R;

public class AdDialog extends Dialog {
    public DialogListener listener;
    public Button cancelButton;
    public ImageButton closeImageButton;
    public Button confirmButton;

    public AdDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Child views are looked up only after the content is added, since findViewById searches
        // that content; each click listener is attached only if its view exists in the layout.
        super.addContentView(view, params);

        final TextView title = findViewById(R.id.text_title);
        closeImageButton = findViewById(R.id.close_ibn);
        final TextView content = findViewById(R.id.text_promptContent);
        cancelButton = findViewById(R.id.no_btn);
        confirmButton = findViewById(R.id.go_btn);

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new CancelClickListener(this));
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new ShowAdClickListener(this));
        }
        if (closeImageButton != null) {
            closeImageButton.setOnClickListener(new CloseClickListener(this));
        }
    }

    public static class Builder {
        public DialogListener listener;
        public Context context;

        public Builder(Context context) {
            this.context = context;
        }
    }

    public interface DialogListener {

    }
}
