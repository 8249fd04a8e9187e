/*
 * Draws one audio track from an AudioDataSource: a filled waveform, a translucent selection band,
 * stream boundary markers and a head-cursor line. onMeasure makes the view wider than the track
 * and sets offsetX, so track x = 0 sits at offsetX in view pixels; every drawn x adds offsetX and
 * the getters subtract it. onDraw draws only the part returned by getLocalVisibleRect, asking the
 * data source for peaks and boundaries in dp and converting back with AppHelpers. With data null
 * only the background colour shows.
 */
package com.midatia.ezaudiocut_android.ui.bravinix;

import com.midatia.ezaudiocut_android.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import g.e.b.a.g.a.AppHelpers;
import app.bravinix.listeners.AudioDataSource;
import app.bravinix.listeners.RangeValue;

import java.util.ArrayList;

public class TrackView extends View {

    public AudioDataSource data;
    public boolean showHeadCursor = true;
    public Bitmap handleBitmap;

    public Paint headPaint;


    public Paint highlightPaint;

    public Paint wavePaint;

    /**
     * Returns the visible rectangle with left and right moved into track coordinates by
     * subtracting offsetX; top and bottom stay in view coordinates.
     */
    public Rect getShowRect() {
        Rect visibleRect = new Rect();
        this.getLocalVisibleRect(visibleRect);
        visibleRect.left -= offsetX;
        visibleRect.right -= offsetX;
        return visibleRect;
    }

    /**
     * The largest left edge the visible area can have: full width minus visible width, e.g. 6080
     * wide with 1080 visible gives 5000.
     */
    public float getWavBeginMaxX() {
        Rect visibleRect = new Rect();
        this.getLocalVisibleRect(visibleRect);
        return getWidth() - visibleRect.width();
    }

    /**
     * Visible left edge in track coordinates; it is negative while part of the offsetX padding
     * before the track is on screen.
     */
    public float getWavBeginX() {
        Rect visibleRect = new Rect();
        this.getLocalVisibleRect(visibleRect);
        return visibleRect.left - offsetX;
    }

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TrackView(Context context) {
        super(context);
        initPaints();
    }

    public void initPaints() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.track_background));

        Paint p;

        p = new Paint();
        p.setColor(ContextCompat.getColor(getContext(), R.color.track_waveform));
        p.setAlpha(0xff);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeCap(Paint.Cap.BUTT);
        p.setStrokeJoin(Paint.Join.BEVEL);
        p.setStrokeWidth(1);
        wavePaint = p;

        int highlightColor = ContextCompat.getColor(getContext(), R.color.track_selection);
        p = new Paint();
        p.setColor(highlightColor);
        // Alpha 96 of 255 keeps the selection band translucent so the waveform shows through it.
        p.setAlpha(96);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeCap(Paint.Cap.BUTT);
        p.setStrokeJoin(Paint.Join.BEVEL);

        highlightPaint = p;

        int headColor = ContextCompat.getColor(getContext(), R.color.track_head_cursor);
        p = new Paint();
        p.setColor(headColor);
        p.setAlpha(0xff);
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeCap(Paint.Cap.BUTT);
        p.setStrokeJoin(Paint.Join.BEVEL);

        float d = getContext().getResources().getDisplayMetrics().density;
        p.setStrokeWidth(2 * d);

        headPaint = p;

        // The cast needs the drawable resource to be a bitmap drawable.
        handleBitmap = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.track_handle)).getBitmap();

    }

    /**
     * Invalidating redraws at once, so the head line appears or disappears without waiting for
     * other changes.
     */
    public void setShowHeadCursor(Boolean showHeadCursor) {
        this.showHeadCursor = showHeadCursor;
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // offsetX is taken from the raw width spec on every measure, so it changes whenever the
        // spec does.
        offsetX = widthMeasureSpec / 2;


        float width = 0;

        if (data != null) {
            width += data.getTrackWidth();
        } else {
            width = 0;
        }

        // With no data or a zero track width, the width is twice the spec. Otherwise it is the
        // track width plus the spec, and never less than the spec.
        if (width == 0) {
            width = widthMeasureSpec * 2;
        } else {
            // For example, a raw spec of 1080 gives 2160 with no track, or 6080 with a track width
            // of 5000.
            width += widthMeasureSpec;
        }

        width = Math.max(width, widthMeasureSpec);

        this.setMeasuredDimension((int) width, heightMeasureSpec);
    }

    public float offsetX;

    /**
     * Reused buffer that fillPeaks writes into on each draw; the count it returns says how many
     * entries are valid.
     */
    public float [] values = new float[4096];


    /*原始波形*/
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // visible part of the view
        Rect bgRect = new Rect();
        getLocalVisibleRect(bgRect);

        float d = getContext().getResources().getDisplayMetrics().scaledDensity;

        float xx = 0;
        // The visible width converted to dp is passed to fillPeaks as both of its size arguments.
        int sizePerPixel = AppHelpers.pxToDp(getContext(), bgRect.width());
        xx += bgRect.width();
        float yy = 0;
        yy += bgRect.height();

        final float lineWidth = getResources().getDisplayMetrics().density;

        float cy = yy / 2;

        if (data != null) {
            float start = bgRect.left - offsetX;

            // The read start in dp is clamped at 0, so while the left padding is visible nothing
            // before the track is asked for.
            float nStart = Math.max(0, AppHelpers.pxToDp(getContext(), start));
            int count = data.fillPeaks(values, nStart, sizePerPixel, sizePerPixel);

            float vh = yy / 2;
            // Drawing starts at offsetX while the padding is on screen, otherwise at the visible
            // left edge.
            float x = Math.max(offsetX, bgRect.left);


            Path p = new Path();
            p.moveTo(x, cy);

            // Minimum half-height, density rounded up, so silent stretches still show a band; e.g.
            // density 2.75 gives 3 px.
            float vvm = (float) Math.ceil(getContext().getResources().getDisplayMetrics().density);

            // upper outline forward, lower outline back to the start
            for (int i = 0; i < count; i++) {
                // Peaks are one density unit apart in x; a value of 0.5 in a 200 px tall view
                // gives vh 100 and points at cy - 50 and cy + 50.
                float xi = x + i * lineWidth;
                float yi2 = Math.max((values[i] * vh), vvm);
                p.lineTo(xi, cy - yi2);
            }
            for (int i = count - 1; i >= 0; --i) {
                float xi = x + i * lineWidth;
                float yi2 = Math.max((values[i] * vh), vvm);
                p.lineTo(xi, cy + yi2);
            }

            // Replaces the last lower-outline point with the start on the centre line before the
            // shape is closed.
            p.setLastPoint(x, cy);
            p.close();
            canvas.drawPath(p, wavePaint);
        }


        if (data != null) {
            RangeValue range = data.getSelectionRange();
            double len = Math.abs(range.startValue - range.endValue);
            // A selection of 0.1 or less is treated as empty and not highlighted.
            if (len > 0.1) {
                int xStart = Math.round(range.startValue + offsetX);
                int xEnd = Math.round(range.endValue + offsetX);
                // The band is clamped to the visible rect: start 10, end 200 with offsetX 540 and
                // visible 600 to 1200 gives 550 raised to 600, and 740.
                int tx1 = xStart;
                if (xStart < bgRect.left) {
                    tx1 = bgRect.left;
                }


                int tx2 = xEnd;
                if (xEnd > bgRect.right) {
                    tx2 = bgRect.right;
                }
                Rect highlightRect = new Rect(tx1, 0, tx2, (int) bgRect.height());
                canvas.drawRect(highlightRect, highlightPaint);
            }
        }


        // Marker side in dp, converted to pixels below.
        int bitmapheight = 20;

        if (data != null) {

            float nStart = Math.max(0, AppHelpers.pxToDp(getContext(), bgRect.left - offsetX));
            float nEnd = AppHelpers.pxToDp(getContext(), bgRect.width()) + nStart;

            // Boundaries are requested over the visible span in dp and come back in dp, so each is
            // converted to px and shifted by offsetX.
            ArrayList<Float> positions = data.getStreamBoundaries(nStart, nEnd);
            if (positions != null) {
                // halfSide is half the marker's side. Each marker is centred on the view's vertical
                // centre.
                float halfSide = (AppHelpers.dpToPx(getContext(), bitmapheight) / 2);
                for (int i = 0; i < positions.size(); i++) {
                    float boundary = positions.get(i);
                    float tmpX = AppHelpers.dpToPx(getContext(), boundary) +offsetX;
                    float xInSurface = tmpX-halfSide ;

                        Rect markerRect = new Rect(Math.round(xInSurface), Math.round(bgRect.centerY() - halfSide),
                                Math.round(tmpX + halfSide), Math.round(bgRect.centerY() + halfSide));
                        canvas.drawBitmap(handleBitmap, null , markerRect,
                                this.wavePaint);
                }
            }

        }


        if (showHeadCursor && data != null) {
            // The head cursor x is used as pixels in track coordinates, with no dp conversion.
            float x = data.getHeadCursorX();
            float density = getContext().getResources().getDisplayMetrics().density;
            // The head line sits one density unit left of the head cursor x, after the offset.
            canvas.drawLine(x + offsetX - density, 0, x + offsetX - density,
                    (int) bgRect.height(), headPaint);
        }


    }

}
