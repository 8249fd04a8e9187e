/*
 * Compound frame with a title and an RMVolumeSliderView from one layout. A touch listener on the
 * slider stops parent views from intercepting the gesture, so a drag on the slider is not taken
 * over by an enclosing scrolling container.
 */
package com.midatia.ezaudiocut_android.ui.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.midatia.ezaudiocut_android.R;

public class RMVolGainTitleSliderView extends FrameLayout {

    public TextView titleText;
    public RMVolumeSliderView volumeSlider;

    public RMVolGainTitleSliderView(Context context) {
        super(context);
        initView(context);
    }

    public RMVolGainTitleSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RMVolGainTitleSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.rm_volgain_title_slider_view, this, true);
        this.titleText = this.findViewById(R.id.volGainTitle);
        this.volumeSlider = this.findViewById(R.id.slider);

        // The listener only changes how touches are routed; the slider still does its own handling
        // of each event.
        volumeSlider.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Called on every touch event that reaches the slider, because the framework
                // clears this request once a gesture ends.
                RMVolGainTitleSliderView.this.requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so it still goes on to the slider's
                // own touch handling.
                return false;
            }
        });
    }

    /**
     * Interception is left to the default behaviour; the slider's listener asks the parents not to
     * intercept, but this frame itself still follows super.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

}
