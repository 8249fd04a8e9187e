/*
 * Draws a horizontal volume slider: a track, a fill up to the current position, a short mark at
 * the zero point and a tinted icon riding on the end of the fill. Touches set progress as a 0..1
 * fraction of the padded track and, when snapping is on, lock it to the zero point when close to
 * it. Each touch redraws the slider and, when a listener is set, turns progress into a gain in dB,
 * stores it in AppPrefs, shows it in the listener's dialog title and sends a broadcast.
 * updateRects rebuilds all geometry from the view size, zeroValue and progress, and runs on every
 * draw.
 */
package com.midatia.ezaudiocut_android.ui.filter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.midatia.ezaudiocut_android.R;

import app.audio.editor.record.AppPrefs;
import app.bravinix.listeners.VolumeSliderListener;
import g.e.b.a.g.a.AppHelpers;

import java.util.Objects;

public class RMVolumeSliderView extends View {
    public Bitmap icon;
    public Paint paint;
    public VolumeListener listener;
    public Rect trackRect;
    public Rect progressRect;
    public Rect iconRect;
    public Rect zeroMarkRect;
    /**
     * Slider position of the zero mark and the snap point. The dB conversion uses its own constant
     * 0.6666666, so changing this moves the mark and the snapping but not where 0 dB falls.
     */
    public float zeroValue = 0.6666667f;
    public float progress = 0.6666667f;
    /**
     * Both colours are replaced by resource colours in init.
     */
    public int progressColor = 65280;
    public int trackColor = 65535;
    public boolean snapToZero = true;

    public void setZeroValue(float zeroValue) {
        // Clamped to 0..1. invalidate schedules a redraw, which rebuilds the rects.
        this.zeroValue = Math.min(1.0f, Math.max(0.0f, zeroValue));
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.min(1.0f, Math.max(0.0f, progress));
        invalidate();
    }

    public void init(Context context) {
        this.progressColor = androidx.core.content.ContextCompat.getColor(getContext(), R.color.timeline_text_grey);
        this.trackColor = androidx.core.content.ContextCompat.getColor(context, R.color.volume_slider_track);
        // The cast requires the resource to be a bitmap drawable. The icon is redrawn onto a fresh
        // bitmap of the same size and config through an SRC_IN filter, so its opaque pixels take
        // the tint colour and its transparent pixels stay clear.
        BitmapDrawable drawable = (BitmapDrawable) androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.volume_slider_icon);
        int tint = androidx.core.content.ContextCompat.getColor(context, R.color.volume_slider_icon_tint);
        this.icon = drawable.getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), this.icon.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(this.icon, 0.0f, 0.0f, paint);
        this.icon = bitmap;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(2.0f);
    }

    public void setListener(VolumeListener volumeListener) {
        this.listener = volumeListener;
    }

    public void updateRects() {
        // Clamps progress here too, because updateProgressFromPoint can produce values above 1
        // near the right edge.
        this.progress = Math.min(this.progress, 1.0f);
        this.progress = Math.max(this.progress, 0.0f);
        int trackHeight = AppHelpers.dpToPx(getContext(), 3.0f);
        int width = getWidth();
        int height = getHeight();
        int padding = AppHelpers.dpToPx(getContext(), 20.0f);
        // The track runs from 20 dp in from the left to 20 dp in from the right and is centred
        // vertically.
        int widWithoutPadding = width - AppHelpers.dpToPx(getContext(), 20.0f);
        int trackTop = (height - trackHeight) / 2;
        this.trackRect = new Rect(padding, trackTop, widWithoutPadding, trackHeight + trackTop);
        // Example: a 960 px track at progress 0.5 gives a 480 px fill, and the icon rect is then
        // centred on padding + 480.
        int fillWidth = Math.round(this.progress * (float) this.trackRect.width());
        int zeroMarkHeight = AppHelpers.dpToPx(getContext(), 13.0f);
        this.progressRect = new Rect(padding, trackTop, padding + fillWidth, trackHeight + trackTop);
        int zeroCenterX = padding + Math.round(this.zeroValue * (float) this.trackRect.width());
        // The zero mark is trackHeight wide and zeroMarkHeight tall, centred on the zeroValue
        // position.
        this.zeroMarkRect = new Rect(zeroCenterX - trackHeight / 2, this.trackRect.centerY() - zeroMarkHeight / 2, zeroCenterX + trackHeight / 2, this.trackRect.centerY() + zeroMarkHeight / 2);
        int iconSize = AppHelpers.dpToPx(getContext(), 30.0f);
        this.iconRect = new Rect(padding + fillWidth - iconSize / 2, this.trackRect.centerY() - iconSize / 2, padding + fillWidth + iconSize / 2, this.trackRect.centerY() + iconSize / 2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateRects();
        this.paint.setColor(this.trackColor);
        canvas.drawRect(this.trackRect, this.paint);
        this.paint.setColor(this.progressColor);
        canvas.drawRect(this.progressRect, this.paint);
        this.paint.setColor(this.trackColor);
        canvas.drawRect(this.zeroMarkRect, this.paint);
        // Drawn last so the icon sits over the track, fill and zero mark. A null source rect
        // scales the whole bitmap into iconRect.
        canvas.drawBitmap(this.icon, (Rect) null, this.iconRect, this.paint);
    }

    public void updateProgressFromPoint(Point point) {
        int padding = AppHelpers.dpToPx(getContext(), 20.0f);
        // Example, if padding comes to 60 px in a 1080 px view: a touch at x = 600 gives min(1020,
        // 540) / 960 = 0.5625. Touches left of the padding give 0.
        this.progress = (float) Math.min(getWidth() - padding, Math.max(0, point.x - padding)) / ((float) (getWidth() - (padding * 2)));
        // Within 0.01 of zeroValue the value locks to it, so 0.66 becomes 0.6666667.
        if (this.snapToZero && Math.abs(this.progress - this.zeroValue) < 0.01f) {
            this.progress = this.zeroValue;
        }
        // updateRects clamps progress before the listener code reads it, so the gain is always
        // computed from a value in 0..1.
        updateRects();
        invalidate();
        VolumeListener volumeListener = this.listener;
        if (volumeListener != null) {
            float dbValue = this.progress;
            // Any listener set must be a VolumeSliderListener, or this cast throws
            // ClassCastException.
            VolumeSliderListener volumeSliderListener = (VolumeSliderListener) volumeListener;
            Objects.requireNonNull(volumeSliderListener);
            double d = dbValue;
            float dbGain;
            if (d < 0.0001) {
                dbGain = -90.0f;
            } else {
                // 0 dB around the zero point, logarithmic below it and five times steeper above it
                double offset = d - 0.6666666;
                // Examples: 0.5 gives 20 × log10(0.75) ≈ -2.5 dB. 1.0 gives 20 × log10((0.3333 × 5
                // + 0.6667) / 0.6667) = 20 × log10(3.5) ≈ 10.9 dB. 0.67 falls inside the ±0.0125
                // band and gives 0 dB.
                dbGain = (float) Math.max(-90.0d, Math.min(15.0d,
                        Math.abs(offset) < 0.0125 ? 0.0d
                        : (d < 0.6666666 ? Math.log10(d / 0.6666666) : Math.log10((offset * 5.0d + 0.6666666) / 0.6666666))
                        * 20.0d));
            }
            AppPrefs appPrefs = AppPrefs.get();
            // Saved under micphoneGainDB with commit(), which writes synchronously, on every touch
            // event including moves.
            appPrefs.prefs.edit().putFloat("micphoneGainDB", dbGain).commit();
            volumeSliderListener.dialog.gainSlider.titleText.setText(volumeSliderListener.label + volumeSliderListener.dialog.formatGain(dbGain));
            Dialog dialog = volumeSliderListener.dialog;
            Objects.requireNonNull(dialog);
            // The broadcast carries no extras, so receivers learn the new gain only from the
            // stored preference.
            Intent intent = new Intent("MIC_GAIN_VALUE_CHANGE");
            dialog.getContext().sendBroadcast(intent);
        }
    }

    public void setSnapToZero(boolean snapToZero) {
        this.snapToZero = snapToZero;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        return super.dispatchTouchEvent(motionEvent);
    }

    public RMVolumeSliderView(Context context) {
        super(context);
        init(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Down, up, move and cancel all move the slider. Returning true for every action keeps the
        // whole gesture coming to this view.
        int actionMasked = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        Point point = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            updateProgressFromPoint(point);
        } else if (actionMasked == MotionEvent.ACTION_UP) {
            updateProgressFromPoint(point);
        } else if (actionMasked == MotionEvent.ACTION_MOVE) {
            updateProgressFromPoint(point);
        } else if (actionMasked != MotionEvent.ACTION_CANCEL) {
            return true;
        } else {
            updateProgressFromPoint(point);
        }
        return true;
    }

    public RMVolumeSliderView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    public RMVolumeSliderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    /**
     * Has no methods. updateProgressFromPoint casts whatever is set here to VolumeSliderListener.
     */
    public interface VolumeListener {
    }
}
