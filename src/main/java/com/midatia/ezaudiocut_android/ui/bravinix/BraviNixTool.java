/*
 * Both constructors run initView, so the button fields are already set however the view is
 * created. The owner attaches behaviour to the public fields after construction.
 */
package com.midatia.ezaudiocut_android.ui.bravinix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.midatia.ezaudiocut_android.R;

/**
 * Inflates sub_bravinix_tools into itself and exposes its nine buttons as fields. This view sets
 * no click handlers.
 */
public class  BraviNixTool extends LinearLayout {

    public ImageButton toolButton1;
    public ImageButton toolButton2;
    public ImageButton toolButton3;
    public ImageButton toolButton4;
    public ImageButton toolButton5;
    public ImageButton toolButton6;
    public ImageButton toolButton7;
    public ImageButton toolButton8;
    public ImageButton toolButton9;

    public void initView(Context context){
        // attachToRoot is true, so the inflated buttons become children of this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.sub_bravinix_tools, this,true);
        // Each lookup searches this view's own tree. A field stays null if its id is missing from
        // the layout.
        toolButton1= findViewById(R.id.toolsButton_1);
        toolButton2= findViewById(R.id.toolsButton_2);
        toolButton3= findViewById(R.id.toolsButton_3);
        toolButton4= findViewById(R.id.toolsButton_4);
        toolButton5= findViewById(R.id.toolsButton_5);
        toolButton6= findViewById(R.id.toolsButton_6);
        toolButton7= findViewById(R.id.toolsButton_7);
        toolButton8= findViewById(R.id.toolsButton_8);
        toolButton9= findViewById(R.id.toolsButton_9);
    }

    public BraviNixTool(Context context) {
        super(context);
        initView(context);
    }

    public BraviNixTool(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

}
