/*
 * Renders a scrolling, mirrored waveform of recent peak levels. On each draw it copies up to one
 * peak per dp of width from the level meter's ring buffer, oldest first, and scales them to 0..1.
 * It then builds a closed path that rises above and falls below the vertical centre by the same
 * amount, aligned so the newest peak touches the right edge. Nothing is drawn until setLevelMeter
 * is called.
 */
package com.midatia.ezaudiocut_android.ui.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.midatia.ezaudiocut_android.R;

import app.recorder.LevelMeter;
import app.recorder.RingBuffer;

import java.util.Objects;

public class RMWavFormView extends View {
    public LevelMeter levelMeter;
    /**
     * Reused scratch space for one frame's scaled peaks. Only the first min entries are valid
     * during a draw.
     */
    public float[] sampleBuffer = new float[4096];
    public Paint paint;

    public void setLevelMeter(LevelMeter levelMeter) {
        this.levelMeter = levelMeter;
    }

    @SuppressLint({"ResourceAsColor"})
    public RMWavFormView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setBackgroundColor(ContextCompat.getColor(context, R.color.rec_waveform_background));
        Paint paint2 = new Paint();
        paint2.setColor(ContextCompat.getColor(context, R.color.timeline_text_grey));
        paint2.setAlpha(255);
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setStrokeCap(Paint.Cap.BUTT);
        paint2.setStrokeJoin(Paint.Join.BEVEL);
        paint2.setStrokeWidth(1.0f);
        this.paint = paint2;
    }

    public RMWavFormView(Context context) {
        this(context, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (this.levelMeter != null) {
            float width = getMeasuredWidth();
            float height = getMeasuredHeight();
            float density = getResources().getDisplayMetrics().density;
            // One sample per dp column: a 1080 px view at density 3 draws up to 360 peaks.
            int visibleCount = (int) (width / density);
            LevelMeter levelMeter = this.levelMeter;
            float[] samples = this.sampleBuffer;
            Objects.requireNonNull(levelMeter);
            int min;
            synchronized (RMWavFormView.class) {
                int available = levelMeter.peakBuffer.available();
                min = Math.min(visibleCount, available);
                // Skips the oldest entries: with 500 available and 360 visible, reading starts at
                // entry 140.
                int start = available - min;
                for (int index = 0; index < min; index++) {
                    int bufferIndex = start + index;
                    RingBuffer ringBuffer = levelMeter.peakBuffer;
                    float value;
                    // read the ring buffer entry, wrapping around its end
                    synchronized (ringBuffer) {
                        int count = ringBuffer.available();
                        if (bufferIndex >= 0 && bufferIndex < count) {
                            // Entries count from readIndex and wrap at capacity: with readIndex
                            // 4000, index 150 and capacity 4096, the read comes from slot 54.
                            int position = ringBuffer.readIndex + bufferIndex;
                            int capacity = ringBuffer.capacity;
                            if (position < capacity) {
                                value = ringBuffer.buffer[position];
                            } else {
                                value = ringBuffer.buffer[position - capacity];
                            }
                        } else {
                            value = 0.0f;
                        }
                    }
                    // Scales a 16-bit peak to a 0..1 fraction of half the height.
                    samples[index] = value / 32767.0f;
                }
            }
            float midY = height / 2.0f;
            // With 100 peaks at density 3, drawing starts 300 px left of the right edge.
            float startX = width - min * density;
            Path path = new Path();
            path.moveTo(startX, midY);
            for (int i = 0; i < min; i++) {
                path.lineTo(i * density + startX, midY - ((this.sampleBuffer[i] * height) / 2.0f));
            }
            int last = min - 1;
            for (int i = last; i >= 0; i--) {
                path.lineTo(i * density + startX, ((this.sampleBuffer[i] * height) / 2.0f) + midY);
            }
            // Moves the final bottom point back onto the centre line at startX, so close() seals
            // the shape along it.
            path.setLastPoint(startX, midY);
            path.close();
            canvas.drawPath(path, this.paint);
        }
    }
}
