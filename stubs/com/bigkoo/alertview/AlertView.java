/*
 * Stand-in for Bigkoo AlertView (com.bigkoo:alertview, not served): a title, a message and one
 * button per choice, shown as a dialog (Alert) or at the bottom of the screen (ActionSheet).
 * Only the members that the app calls.
 */
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the whole view once, in the constructor: non-null title and message rows, then
 * destructive buttons in red numbered from 0, the other choices numbered after them, and a cancel
 * button that reports -1. Each button dismisses a plain Dialog before calling the listener, and
 * ActionSheet pins it to the bottom.
 */
public class AlertView {
    public enum Style { ActionSheet, Alert }

    private final Dialog dialog;
    private final OnItemClickListener listener;

    public AlertView(Builder builder) {
        listener = builder.listener;
        dialog = new Dialog(builder.context);
        LinearLayout box = new LinearLayout(builder.context);
        box.setOrientation(LinearLayout.VERTICAL);
        for (String text : new String[] {builder.title, builder.message}) {
            if (text == null) continue;
            TextView view = new TextView(builder.context);
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            view.setPadding(24, 24, 24, 24);
            box.addView(view);
        }
        int position = 0;
        for (String[] texts : new String[][] {builder.destructive, builder.others}) {
            if (texts == null) continue;
            for (String text : texts) {
                Button button = addButton(box, text, position++);
                if (texts == builder.destructive) button.setTextColor(Color.RED);
            }
        }
        if (builder.cancel != null) addButton(box, builder.cancel, -1);
        dialog.setContentView(box);
        if (builder.style == Style.ActionSheet) dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    private Button addButton(LinearLayout box, String text, int position) {
        Button button = new Button(box.getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onItemClick(this, position);
        });
        box.addView(button);
        return button;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private Context context;
        private Style style;
        private String title, message, cancel;
        private String[] destructive, others;
        private OnItemClickListener listener;

        public Builder setContext(Context context) { this.context = context; return this; }
        public Builder setStyle(Style style) { this.style = style; return this; }
        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setMessage(String message) { this.message = message; return this; }
        public Builder setCancelText(String cancel) { this.cancel = cancel; return this; }
        public Builder setDestructive(String... destructive) { this.destructive = destructive; return this; }
        public Builder setOthers(String[] others) { this.others = others; return this; }
        public Builder setOnItemClickListener(OnItemClickListener listener) { this.listener = listener; return this; }
    }
}
