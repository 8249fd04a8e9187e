/*
 * Compound view that shows a title above an ArcSeekBar, both inflated from one layout. setEnabled
 * keeps the container and the arc in step: it switches enabled state, clickability and dragging,
 * and picks two progress colours. The first colour goes through the seek bar's public setter. The
 * second is written by reflection into a declared field named "V", and a failure there is caught
 * so the rest of setEnabled still runs. Progress and change callbacks are passed straight to the
 * inner arc.
 */
package com.midatia.ezaudiocut_android.ui.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatia.ezaudiocut_android.R;
import com.king.view.arcseekbar.ArcSeekBar;

import e.i.b.a;

import java.lang.reflect.Field;

public class ArcDetailSeekBar extends LinearLayout {

    public TextView titleText;
    public ArcSeekBar seekBar;

    public ArcDetailSeekBar(Context context) {
        super(context);
        initView(context);
    }

    public ArcDetailSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Called from both constructors; the two views are looked up once the layout is attached to
     * this container, so both fields are set before any other method runs.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.filter_arc_detail_seekbar, this, true);
        this.titleText = this.findViewById(R.id.title);
        this.seekBar = this.findViewById(R.id.arcSeekBar);
    }

    /**
     * Each state sets a pair of colours: R.color.recordColor with one literal colour when enabled,
     * R.color.gray with another when disabled.
     */
    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        this.seekBar.setEnabled(enabled);
        this.seekBar.setClickable(enabled);
        int firstprogressColor;
        int secondprogressColor;
        if (enabled) {
            firstprogressColor = a.d_2.a(this.getContext(), R.color.recordColor);
            secondprogressColor = 0xdf4a90e2;
        } else {
            firstprogressColor = a.d_2.a(this.getContext(), R.color.gray);
            secondprogressColor = 0x00393939;
        }

        // The field is looked up on ArcSeekBar.class itself, so only a field declared there is
        // found, not one inherited. A missing field or denied access only prints a stack trace,
        // and a wrong value type is ignored, so the colour and drag updates below still happen.
        try {
            Field field = ArcSeekBar.class.getDeclaredField("V");
            field.setAccessible(true);
            field.set(this.seekBar, secondprogressColor);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {}

        this.seekBar.setProgressColor(firstprogressColor);
        // Dragging is switched separately from setEnabled and setClickable above, so all three
        // must change together to lock or unlock the arc.
        this.seekBar.setEnabledDrag(enabled);
    }

    public void setOnChangeListener(ArcSeekBar.a l) {
        this.seekBar.setOnChangeListener(l);
    }

    /**
     * The int is widened to float for ArcSeekBar; no range check is made here.
     */
    public void setProgress(int progress) {
        this.seekBar.setProgress((float) progress);
    }
}
