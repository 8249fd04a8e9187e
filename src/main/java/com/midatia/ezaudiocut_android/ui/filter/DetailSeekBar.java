/*
 * Compound view with a title, a value label and an RMSeekBar, inflated from one layout.
 * setProgress takes a value in the bar's own min..max range, turns it into a 0..100 position for
 * the inner slider and shows the raw value as text.
 */
package com.midatia.ezaudiocut_android.ui.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.common.RMSeekBar;

public class DetailSeekBar extends LinearLayout {

    public TextView titleText;
    public TextView valueText;
    public RMSeekBar seekBar;

    public DetailSeekBar(Context context) {
        super(context);
        initView(context);
    }

    public DetailSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.filter_detail_seekbar, this, true);
        this.titleText = this.findViewById(R.id.title);
        this.valueText = this.findViewById(R.id.value);
        this.seekBar = this.findViewById(R.id.seekBar);
    }

    /**
     * Forwards the state to the inner RMSeekBar so it stops taking input together with the
     * container.
     */
    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        this.seekBar.setEnabled(enabled);
    }

    public void setProgress(int progress){
        String text = String.valueOf(progress);
        // map the value from [min, max] to a 0..100 position
        float minValue = this.seekBar.min;
        // Example: with min 0 and max 200, progress 50 gives (50 - 0) * 100 / 200 = 25. The label
        // still shows "50", the raw value, not the position.
        int position = Math.round((progress - minValue) * 100.0f / (this.seekBar.max - minValue));
        this.seekBar.seekBar.setProgress(position, true);
        valueText.setText(text);
    }

}
