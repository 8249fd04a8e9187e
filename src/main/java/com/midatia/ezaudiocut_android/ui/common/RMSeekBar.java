/*
 * Wraps a plain SeekBar, filling this FrameLayout, and maps its integer ticks 0 to 100 linearly
 * onto the float range from min to max. The listener and getProgress report the mapped value, and
 * setProgress maps a value back to a tick. Until setMin and setMax are called, min is 100 and max
 * is 0, so tick 0 reads as 100 and tick 100 as 0.
 */
package com.midatia.ezaudiocut_android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class RMSeekBar extends FrameLayout {

    public SeekBar seekBar;
    /**
     * The mapping depends only on these two fields; the SeekBar keeps its own 0 to 100 tick range.
     */
    public float max = 0;
    public float min = 100;
    public OnRMSeekBarChangeListener listener = null;

    public RMSeekBar (Context context) {
        super(context);
        init(context);
    }

    public RMSeekBar (Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }

    public RMSeekBar (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        seekBar = new SeekBar(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        seekBar.setLayoutParams(params);
        this.addView(seekBar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: min 0, max 2, tick 25 gives percent 0.25 and reported value 0.5.
                float percent = (float) progress/100;

                float realPercent = (max-min) * percent + min;
                if (listener != null) {
                    listener.onProgressChanged(RMSeekBar.this, realPercent, fromUser);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(RMSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(RMSeekBar.this);
                }
            }
        });
    }
    public interface OnRMSeekBarChangeListener{
        void onProgressChanged(RMSeekBar seekBar, float progress, boolean fromUser);
        void onStartTrackingTouch(RMSeekBar seekBar);
        void onStopTrackingTouch(RMSeekBar seekBar);
    }


    /**
     * Same mapping as the listener, applied to the current tick.
     */
    public float getProgress() {
        float seekBarPercent = (float) seekBar.getProgress()/100;
        return (max - min) * seekBarPercent + min;
    }

    /**
     * The tick is not moved, so changing max or min changes the value the current tick stands for.
     */
    public void setMax(float value) {
        max = value;
    }

    public void setMin(float value) {
        min = value;
    }

    public void setOnRMSeekBarChangeListener(OnRMSeekBarChangeListener value) {
        listener = value;
    }

    public void setProgress(float value) {
        // This is the inverse of the listener mapping, rounded to a whole tick. Example: with min
        // 0, max 2 and value 1, percent is 50. Setting a new value also fires onProgressChanged
        // with fromUser false.
        float percent = (value - min) * 100 / (max - min);
        // Ticks outside 0 to 100 from values beyond min or max are clamped by SeekBar.
        int intPercent = Math.round(percent);
        seekBar.setProgress(intPercent);
    }
}
