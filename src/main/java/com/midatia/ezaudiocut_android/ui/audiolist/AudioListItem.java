/*
 * A list row view that inflates audiolist_item into itself. It exposes the row's text views,
 * checkbox and selection card as public fields so the list adapter can fill them on each bind.
 */
package com.midatia.ezaudiocut_android.ui.audiolist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.midatia.ezaudiocut_android.R;

/**
 * One row of the audio list, inflated into itself: dateView shows the creation date, durationView
 * the duration and sourceView the source type.
 */
public class AudioListItem extends RelativeLayout {

    public TextView titleView, dateView, formatView, sourceView, durationView;
    public CheckBox checkBox;
    public CardView selectionCard;

    /**
     * All three constructors run initViews, so rows built in code and rows inflated from XML get
     * the same children.
     */
    public AudioListItem(Context context) {
        super(context);
        initViews(context);
    }

    public AudioListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AudioListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * attachToRoot true makes the layout's views children of this RelativeLayout, which lets the
     * findViewById calls below resolve.
     */
    public void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.audiolist_item, this, true);
        titleView       = findViewById(R.id.textTitle);
        dateView    = findViewById(R.id.date_time);
        formatView      = findViewById(R.id.tv_format);
        // The IDs do not match the roles. sourceView is bound to tv_date and durationView to
        // file_size, and the adapter writes the source type and the duration into them.
        sourceView        = findViewById(R.id.tv_date);
        durationView        = findViewById(R.id.file_size);
        checkBox        = findViewById(R.id.checkbox);
        selectionCard   = findViewById(R.id.selection_card);
    }
}
