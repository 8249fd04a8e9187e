/*
 * A compound view for the picker's mini player: it inflates sub_miniplayer into itself and exposes
 * the title, play button, elapsed and remaining time labels and seek bar as public fields for the
 * owning activity to drive. Each of the three constructors calls initView, so the fields are set
 * whether the view is built in code or from XML.
 */
package com.midatia.ezaudiocut_android.ui.audiopicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.midatia.ezaudiocut_android.R;

public class MiniPlayerView extends LinearLayout {

    public TextView titleView;
    public ImageButton playButton;
    public TextView currentTimeView;
    public TextView remainingTimeView;
    public SeekBar progressBar;

    public void initView(Context context){
        // attachToRoot is true, so the layout's views become children of this LinearLayout and
        // findViewById below searches them.
        LayoutInflater.from(context).inflate(R.layout.sub_miniplayer, this,true);
        titleView=findViewById(R.id.mini_title_view);
        playButton=findViewById(R.id.miniPlayButton);
        currentTimeView=findViewById(R.id.mini_current_time_view);
        remainingTimeView=findViewById(R.id.mini_remaining_time_view);
        progressBar=findViewById(R.id.mini_position_slider);
    }

    public MiniPlayerView(Context context) {
        super(context);
        initView(context);
    }

    public MiniPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MiniPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
