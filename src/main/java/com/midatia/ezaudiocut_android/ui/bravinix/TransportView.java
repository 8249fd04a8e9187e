/*
 * Compound transport bar: it inflates its layout into itself, keeps the five transport buttons and
 * two time labels, and gives both labels a font from the app's assets. Both constructors run this
 * setup, so the fields are set once construction returns.
 */
package com.midatia.ezaudiocut_android.ui.bravinix;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatia.ezaudiocut_android.R;

public class TransportView extends LinearLayout{

	public ImageButton playButton;
	public ImageButton rewindButton;
	public ImageButton recordButton;
	public ImageButton forwardButton;
	public ImageButton stopButton;
	
	public TextView totalTimeText;
	public TextView currentTimeText;
	
	/** Constructor */
	public TransportView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    bindViews(context);
	}
	
	/** Constructor */
	public TransportView(Context context) {	    
	    super(context);	    
	    bindViews(context);
	}
	
	/** Initializer */
	public void bindViews(Context context) {
		
	    // attachToRoot is true, so the inflated views become children of this layout and
	    // findViewById below finds them.
	    LayoutInflater.from(context).inflate(R.layout.transportlayout, this, true);

	    playButton = findViewById(R.id.playButton);
	    totalTimeText = findViewById(R.id.totalTimetext);
	    currentTimeText = findViewById(R.id.currentTimeText);
	    
	    rewindButton = findViewById(R.id.rewindButton);
	    forwardButton = findViewById(R.id.forwardButton);
	    stopButton = findViewById(R.id.stopButton);
	    recordButton = findViewById(R.id.recordButton);
	    
	    // The context must be an Activity, or this cast throws ClassCastException.
	    Activity activity = (Activity)context;
	    AssetManager assets = activity.getAssets() ;
	    // The font file is loaded anew for each view built.
	    Typeface fontFace = Typeface.createFromAsset(assets, "fonts/timefont.ttf");
		currentTimeText.setTypeface(fontFace);
		totalTimeText.setTypeface(fontFace); 
	    	    
	}

}
