/*
 * Horizontal level meter. onSizeChanged builds two left-to-right gradients and the bounds for the
 * current size. onDraw fills the whole bounds with the background gradient and then paints the
 * progress gradient over the left fraction given by progress. setPcm turns a 16-bit sample into
 * decibels on a 90 dB scale and passes the result to setProgress, which clamps it to 0..1 and asks
 * for a redraw.
 */
package com.midatia.ezaudiocut_android.ui.filter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.midatia.ezaudiocut_android.R;

import androidx.core.content.ContextCompat;

public class RMVUMeter extends View {

    /**
     * One Paint is shared by both fills; its shader is swapped before each drawRect.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public LinearGradient backgroundGradient;
    public LinearGradient progressGradient;
    public RectF bounds;
    /**
     * Fraction of the width to fill, kept in 0..1 by setProgress.
     */
    public float progress = 0.f;

    public RMVUMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RMVUMeter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RMVUMeter(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        this.getLocalVisibleRect(rect);
        // Gradients and bounds stay null until the first onSizeChanged, so nothing is drawn before
        // the view has a size.
        if(this.backgroundGradient != null){
            paint.setShader(this.backgroundGradient);
            if(this.bounds != null)
                canvas.drawRect(this.bounds, this.paint);
        }

        if(this.progressGradient != null){
            paint.setShader(this.progressGradient);
            RectF progressBounds = new RectF(this.bounds);
            // The left edge is 0, so scaling right scales the width: width 400 and progress 0.5
            // give a bar 200 wide.
            progressBounds.right *= this.progress;
            canvas.drawRect(progressBounds, this.paint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int[] gradientColors = {
                ContextCompat.getColor(this.getContext(), R.color.vumeterGradient1Color1),
                ContextCompat.getColor(this.getContext(), R.color.vumeterGradient1Color2),
                ContextCompat.getColor(this.getContext(), R.color.vumeterGradient1Color3)
        };
        int[] bgColors = {
                ContextCompat.getColor(this.getContext(), R.color.vumeterGradient2Color1),
                ContextCompat.getColor(this.getContext(), R.color.vumeterGradient2Color2),
                ContextCompat.getColor(this.getContext(), R.color.vumeterGradient2Color3)
        };

        // 创建线性渐变Shader
        float[] gradientPositions = { 0f, 0.9f, 1f };
        // Positions 0, 0.9 and 1 make the first colour blend into the second over 90% of the width
        // and into the third over the last 10%; CLAMP repeats the edge colours beyond that.
        backgroundGradient = new LinearGradient(0, 0, w, 0, bgColors, gradientPositions, Shader.TileMode.CLAMP);
        progressGradient = new LinearGradient(0, 0, w, 0, gradientColors, gradientPositions, Shader.TileMode.CLAMP);

        // Both fills use these bounds, and onDraw copies them for the progress bar.
        bounds = new RectF(0, 0, w, h);
    }

    /**
     * 把据宽做分贝换算，设置进度
     * @param pcm 理论-32768  到 32767
     */
    public void setPcm(int pcm){
        // The absolute value is taken so negative samples count the same as positive ones; -32768
        // gives a ratio slightly above 1.
        float perc = (float) (Math.abs(pcm) / 32767.0);
        float db = (float)(20 * Math.log10(perc));
        // Clamped to -90..0 dB: silence (pcm 0) gives log10(0) = -infinity, which becomes -90, and
        // a ratio above 1 gives a small positive dB, which becomes 0.
        db = Math.max(Math.min(db, 0), -90);
        // -90 dB maps to 0 and 0 dB to 1; for example pcm 3277 gives about -20 dB and a progress
        // of 1 - 20/90, about 0.78.
        float progress = 1 + (db / 90);
        setProgress(progress);
    }

    /**
     * Values outside 0..1 are clamped, and invalidate schedules an onDraw with the new value.
     */
    public void setProgress(float progress){
        this.progress = Math.max(0, Math.min(1, progress));
        this.invalidate();
    }
}
