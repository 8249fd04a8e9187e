/*
 * A bar of two RMToolItem buttons inflated from audio_selectedtool_layout. The first gets a delete
 * icon and label, the second a share icon and label. The audio list fragment attaches the delete
 * and share click handlers and enables or disables both buttons according to how many rows are
 * checked.
 */
package com.midatia.ezaudiocut_android.ui.audiolist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.unity.RMToolItem;

public class AudioSeletedTool extends FrameLayout {
    public RMToolItem toolOne, toolTwo;

    public AudioSeletedTool(Context context) {
        super(context);
        initViews(context);
    }

    public AudioSeletedTool(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AudioSeletedTool(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Each constructor runs this, so toolOne and toolTwo are set whichever way the bar is created.
     */
    public void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.audio_selectedtool_layout, this, true);
        toolOne = findViewById(R.id.toolOne);
        // The icon and text are set in code right after lookup, through the RMToolItem's button
        // and label views.
        toolOne.button.setImageResource(R.drawable.bin_order_box_delete_recycle_icon);
        toolOne.label.setText(R.string.tool_delete);
        toolTwo = findViewById(R.id.toolTwo);
        toolTwo.button.setImageResource(R.drawable.share_funciton_icon);
        toolTwo.label.setText(R.string.share);
    }
}
