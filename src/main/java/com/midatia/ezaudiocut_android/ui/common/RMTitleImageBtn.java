/*
 * Compound button that inflates btn_title_image into itself and holds an image button and a title
 * inside a content frame. Because the inner ImageButton is made non-clickable, the whole view acts
 * as one touch target. Disabling dims the icon and the title to 30 percent opacity, and selection
 * changes only the content frame's background color.
 */
package com.midatia.ezaudiocut_android.ui.common;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.midatia.ezaudiocut_android.R;

public class RMTitleImageBtn extends FrameLayout {
    public FrameLayout contentFrame;
    public ImageButton imageButton;
    public TextView titleView;

    /**
     * These initializers run after the FrameLayout constructor returns, so getContext() is already
     * valid here.
     */
    public final int defaultBgColor = ContextCompat.getColor(getContext(), R.color.RMSTUDIO_BTN_DEF_BG);
    public final int selectedBgColor = ContextCompat.getColor(getContext(), R.color.RMSTUDIO_BTN_SEL_BG);

    public RMTitleImageBtn(Context context) {
        super(context);
        initViews(context);
    }

    public RMTitleImageBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RMTitleImageBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        // Passing true attaches the inflated layout to this view, so the findViewById calls below
        // find its children.
        LayoutInflater.from(context).inflate(R.layout.btn_title_image, this, true);
        this.contentFrame = findViewById(R.id.contentID);
        this.imageButton = findViewById(R.id.imageBtnID);
        // A non-clickable ImageButton lets touches reach this frame's own click listener.
        this.imageButton.setClickable(false);
        this.titleView = findViewById(R.id.titleID);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled button is drawn at 0.3 alpha instead of 1, applied to both the icon and the
        // title.
        float alpha = enabled ? 1f : 0.3f;

        imageButton.setEnabled(enabled);
        imageButton.setAlpha(alpha);

        titleView.setEnabled(enabled);
        titleView.setAlpha(alpha);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection shows only as the content frame's background, picking between the two colors
        // read when the view was built.
        int backgroundColor = selected ? selectedBgColor : defaultBgColor;
        contentFrame.setBackgroundColor(backgroundColor);
    }
}
