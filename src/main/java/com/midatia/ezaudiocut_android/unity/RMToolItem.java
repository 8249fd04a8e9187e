/*
 * A toolbar item that inflates a layout with an image button and a text label into itself, and
 * passes its own enabled state on to both.
 */
package com.midatia.ezaudiocut_android.unity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatia.ezaudiocut_android.R;

public class RMToolItem extends LinearLayout {
    public ImageButton button;
    public TextView label;

    public RMToolItem(Context context) {
        super(context);

        init(context);
    }

    public RMToolItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public RMToolItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Every constructor calls this after super. Inflating with attach set to true adds the
     * children to this layout, which findViewById needs to find them.
     */
    public void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.tv_record_tool_btn, this, true);
        button = findViewById(R.id.tv_record_btn_button);
        label = findViewById(R.id.tv_tool_bar_item_label_text_view);
    }

    /**
     * A view's enabled state does not pass to its children by itself, so both are set here to keep
     * them in step.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        button.setEnabled(enabled);
        label.setEnabled(enabled);
    }
}
