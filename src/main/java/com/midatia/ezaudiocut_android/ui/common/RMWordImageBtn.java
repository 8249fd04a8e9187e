/*
 * Draws a caption centred over the button's image on every draw pass, using the content
 * description as the text. The same string therefore serves accessibility and the visible label.
 * The size starts at 11sp and shrinks to fit the width, and the alpha follows the enabled state.
 */
package com.midatia.ezaudiocut_android.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Image button that writes its word (its content description) over its placeholder image. The
 * button draws the word itself, so the word hides and dims with it and takes no taps or focus.
 */
public class RMWordImageBtn extends AppCompatImageButton {
    /**
     * Reused across draws: size and alpha are reset in each onDraw, so only the colour, alignment
     * and shadow set in the constructor persist.
     */
    public final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RMWordImageBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        wordPaint.setColor(Color.WHITE);
        wordPaint.setTextAlign(Paint.Align.CENTER);
        wordPaint.setShadowLayer(3, 0, 0, Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word == null) return;
        // 11sp, smaller where the button is narrower than the word.
        float size = 11 * getResources().getDisplayMetrics().scaledDensity;
        wordPaint.setTextSize(size);
        float width = wordPaint.measureText(word, 0, word.length());
        // Example: a word measuring 100 px on an 84 px wide button scales the size by (84 - 4) /
        // 100 = 0.8, leaving 2 px free on each side.
        if (width > getWidth() - 4) wordPaint.setTextSize(size * (getWidth() - 4) / width);
        wordPaint.setAlpha(isEnabled() ? 255 : 110);
        // Ascent is negative, so this puts the middle of the ascent-descent box at half the
        // height, centring the text vertically.
        float baseline = (getHeight() - wordPaint.ascent() - wordPaint.descent()) / 2;
        canvas.drawText(word, 0, word.length(), getWidth() / 2f, baseline, wordPaint);
    }
}
