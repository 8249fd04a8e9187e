/*
 * Transport bar for the recorder: both constructors inflate the transport layout into this
 * LinearLayout and keep references to its time label and its monitor, record and stop buttons,
 * which the owning screen wires up and updates.
 */
package com.midatia.ezaudiocut_android.ui.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatia.ezaudiocut_android.R;

public class RMTransportView extends LinearLayout {
    public Button monitorButton;
    public ImageButton recordButton;
    public Button stopButton;
    public TextView timeText;

    public RMTransportView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    @SuppressLint({"ResourceAsColor"})
    public RMTransportView(Context context) {
        super(context);
        initViews(context);
    }

    public void initViews(Context context) {
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below search them. Any id missing from the layout leaves its field
        // null.
        LayoutInflater.from(context).inflate(R.layout.view_transportbar, this, true);
        this.timeText = findViewById(R.id.recorder_timetext);
        this.monitorButton = findViewById(R.id.recorder_monitorbutton);
        this.recordButton = findViewById(R.id.recorder_recordbutton);
        this.stopButton = findViewById(R.id.recorder_stopbutton);
    }
}
