/*
 * Compound frame holding a Switch and a title TextView from one layout; both are public so owners
 * such as RMMicSimilatorView set the text and the checked state directly.
 */
package com.midatia.ezaudiocut_android.ui.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.midatia.ezaudiocut_android.R;

public class RMSwitchTitleView extends FrameLayout {

    public Switch switchView;
    public TextView titleText;

    public RMSwitchTitleView(Context context){
        super(context);
        initView(context);
    }

    public RMSwitchTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RMSwitchTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs from every constructor, so both fields are set before the view is handed to any caller.
     */
    public void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.rm_switch_title_view, this, true);
        this.switchView = this.findViewById(R.id.switcher);
        this.titleText = this.findViewById(R.id.switchTitle);
    }
}
