/*
 * Stand-in for KProgressHUD (com.kaopiz:kprogresshud, not served): a small dialog with a spinner
 * or a progress bar, a label and a details label. Only the members that the app calls.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style { SPIN_INDETERMINATE, PIE_DETERMINATE }

    private final Dialog dialog;
    private final LinearLayout box;
    private final ProgressBar bar;
    private final TextView label, details;

    public KProgressHUD(Context context) {
        dialog = new Dialog(context);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(32, 32, 32, 32);
        // Both styles draw as this one horizontal bar, indeterminate or not, where KProgressHUD
        // draws a spinning wheel or a filling pie.
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        label = new TextView(context);
        details = new TextView(context);
        box.addView(bar);
        box.addView(label);
        box.addView(details);
        dialog.setContentView(box);
        setStyle(Style.SPIN_INDETERMINATE);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        bar.setIndeterminate(style == Style.SPIN_INDETERMINATE);
        return this;
    }

    /** Shows view in place of the progress indicator. */
    public KProgressHUD setCustomView(View view) {
        box.removeView(bar);
        box.addView(view, 0);
        return this;
    }

    public KProgressHUD setLabel(String text) {
        label.setText(text);
        return this;
    }

    public KProgressHUD setDetailsLabel(String text) {
        details.setText(text);
        return this;
    }

    public KProgressHUD setMaxProgress(int max) {
        bar.setMax(max);
        return this;
    }

    public void setProgress(int progress) {
        bar.setProgress(progress);
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public KProgressHUD show() {
        dialog.show();
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
