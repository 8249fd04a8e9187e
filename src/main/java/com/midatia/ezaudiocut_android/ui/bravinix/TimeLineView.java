package com.midatia.ezaudiocut_android.ui.bravinix;

import com.midatia.ezaudiocut_android.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import g.e.b.a.g.a.AppHelpers;
import app.bravinix.listeners.TimeLineDelegate;

import java.util.Timer;
import java.util.TimerTask;

public class TimeLineView extends View {

    public static Paint gridPaint;

    public TimeLineDelegate callback;
    public Paint labelPaint;

    /**
     * Returns a rect at the origin whose height is the paint's text size, not the glyph height, so
     * every label gets the same height.
     */
    public Rect measureText(String s) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(s, 0, s.length(), bounds);
        // width is taken as left + right of the text bounds
        int w = bounds.left + bounds.right;
        int h = (int)textPaint.getTextSize();
        return new Rect(0, 0, w, h);
    }

    /**
     * Both constructors call this, and onDraw and onTouchEvent depend on it: it creates the
     * paints, the cursor bitmap and the gesture detector.
     */
    public void initPaints(Context context) {

        final int textGreyColor = ContextCompat.getColor(getContext(), R.color.timeline_text_grey);
        final int textWhiteColor = ContextCompat.getColor(getContext(), R.color.timeline_text_white);
        // Paints
        textPaint = new Paint();
        textPaint.setAntiAlias(true);

        gridPaint = new Paint();

        BitmapFactory.Options opt = new BitmapFactory.Options();
        cursorBitmap=((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.timeline_cursor)).getBitmap();

        gridPaint.setColor(textGreyColor);
        gridPaint.setAlpha(0xff);
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setStrokeCap(Paint.Cap.BUTT);
        gridPaint.setStrokeJoin(Paint.Join.BEVEL);

        // This is 16 sp rounded to whole pixels. For example, scaledDensity 3 gives 48 + 0.5,
        // which truncates to 48.
        float size = (int) (16 * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);

        textPaint.setTextSize(size);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(textWhiteColor);
        labelPaint.setTextSize(size);

        gestureListener =  new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The tap x goes to the callback without a null check, so callback must be set
                // before the view is touched.
                callback.onTap(TimeLineView.this, e.getX());
                return super.onSingleTapUp(e);
            }
        };

        gestureDetector = new GestureDetector(context, gestureListener);
    }

    /**
     * These are the mantissas of the major tick step. stepIndex points into this array, and the
     * same value sets how many sub-divisions each major interval gets.
     */
    public final short tickMultipliers[] = {1, 2, 4, 5};

    // 0 = horizontal, 1 = vertical
    public int orientation = 0;

    public long cachedVisibleLength;
    public long startTime;

    public boolean showCursor = true;

    /**
     * The result of the tick-step search. It is kept between frames and rebuilt only when the visible
     * length changes.
     */
    public class TimeScale {
        public int stepIndex;
        public long tickInterval;
        public boolean useMillis;
        public int labelHeight;
        public int labelWidth;
    }

    public Paint textPaint;
    public Bitmap cursorBitmap;
    public TimeScale scale = new TimeScale();

    public GestureDetector gestureDetector;
    public GestureDetector.SimpleOnGestureListener gestureListener;

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public TimeLineView(Context context) {
        super(context);
        initPaints(context);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (callback == null) return;

        // The label slot is the width of a sample label plus a 15 px gap.
        Rect bounds = measureText("00.00");
        int labelInterval = bounds.width() + 15;

        // recompute time scale if the visible length changed
        if (callback != null) {
            long visibleLength = callback.getVisibleLength(this);
            long sampleRate = callback.getSampleRate(this);
            startTime = callback.getViewStart(this);

            // The scale is recomputed only when getVisibleLength differs from the cached value. A
            // change in width or sample rate alone does not trigger it.
            if (cachedVisibleLength != visibleLength) {
                cachedVisibleLength = visibleLength;
                int displayWidth = getWidth();

                // This divides by getWidth(), so the view must have a non-zero width by the time
                // the visible length first changes.
                scale.useMillis = labelInterval * visibleLength / displayWidth <= sampleRate;
                scale.labelWidth = labelInterval;
                scale.labelHeight = bounds.height();
                if (scale.useMillis) {
                    scale.labelWidth = measureText("00.00.00").width() + 15;
                }

                // These are seconds (units of sampleRate), or thousandths of it in millis mode. For
                // example, visible length 60000 with rate 1000 gives 60, or 60000 in millis mode.
                long units = !scale.useMillis ? visibleLength / sampleRate : visibleLength * 1000L / sampleRate;
                Boolean found = false;
                // This is how many labels fit across the view. For example, width 1080 with a 90
                // px label slot gives 12.
                short maxTicks = (short) (displayWidth / scale.labelWidth);

                // major ticks are N * 10^M apart, N being 1, 2, 4 or 5,
                // the first step whose tick count fits the width wins
                for (long tickDuration = 1; ; tickDuration *= 10) {
                    for (int i = 0; i < tickMultipliers.length; i++) {
                        // Worked example with 60 units and 12 slots: 1, 2 and 4 give too many
                        // ticks, so 5 is chosen (60 / 5 = 12), giving stepIndex 3.
                        long candidateTick = tickMultipliers[i] * tickDuration;
                        if (units / candidateTick > maxTicks) {
                            continue;
                        }
                        found = true;
                        scale.stepIndex = i;
                        if (!scale.useMillis) {
                            // This converts the chosen step back into sample units. For example,
                            // step 5 with total 1000 gives 5000, or 5 in millis mode.
                            scale.tickInterval = candidateTick * sampleRate;
                        } else {
                            scale.tickInterval = candidateTick * sampleRate / 1000;
                        }
                        break;
                    }
                    if (found) {
                        break;
                    }
                }
            }
        }

        float width = getWidth();
        float height = getHeight();

        long intervalMs = scale.tickInterval;
        // Floors the start to a multiple of the interval so the first tick is not after the
        // visible start. For example, 12300 with interval 5000 gives 10000. intervalMs stays 0
        // until the scale has been computed once; until then the start is taken as it is.
        long startMs = ((intervalMs != 0 && startTime % intervalMs != 0) ? (startTime / intervalMs) * intervalMs
                : startTime);

        float x = 0;

        //vertical line
        canvas.drawLine(0, 1, 0, width, textPaint);

        // At least 2, so a step of 1 still gets one middle tick.
        int divs = Math.max(2, tickMultipliers[scale.stepIndex]);

        float largeTop, largeBottom, smallTop, smallBottom, textY;

        // Orientation 0 puts labels near the top and short ticks at the bottom, and orientation 1
        // mirrors this. Any other value collapses all tick and label positions to 0.
        if (orientation == 0) {
            largeTop = AppHelpers.dpToPx(getContext(), 5.0f);
            smallTop = height - AppHelpers.dpToPx(getContext(), 8.0f);
            textY = AppHelpers.dpToPx(getContext(), 5.0f) + scale.labelHeight;
            smallBottom = height;
            largeBottom = height;
        } else {
            if (orientation == 1) {
                largeBottom = height - AppHelpers.dpToPx(getContext(), 5.0f);
                smallBottom = AppHelpers.dpToPx(getContext(), 8.0f);
                textY = height - AppHelpers.dpToPx(getContext(), 8.0f);
            } else {
                largeBottom = 0;
                textY = 0;
                smallBottom = 0;
            }
            largeTop = 0;
            smallTop = 0;
        }

        int count = 0;

        // Negative times are skipped without counting. The first drawn tick takes its x from its
        // time, and each later tick reuses the next-tick x computed below.
        for (;startMs < startTime+cachedVisibleLength; startMs += intervalMs) {
            if (startMs < 0)
                continue;

            // draw text
            if (count == 0)
                x = (startMs - startTime) * width / cachedVisibleLength;


            String str = AppHelpers.formatFrames(startMs, false, false, scale.useMillis);

            canvas.drawLine(x, largeTop, x, largeBottom, textPaint);
            canvas.drawText(str, x + 3, textY, labelPaint);

            float x0 =  x;
            count++;

            // draw sub ticks
            x = (startMs + intervalMs - startTime) * width / cachedVisibleLength;


            // This is the spacing of the sub-ticks. Sub-ticks past the right edge are dropped, but
            // major ticks are not clipped.
            float dc = (x-x0)/(divs);

            for (int i = 1; i < divs; i++) {
                float x1 = i*dc + x0;
                if(x1<width){
                    canvas.drawLine(x1, smallTop, x1,
                            smallBottom,

                            textPaint);
                }

            }
        }

        if (callback != null) {
            float selectionBeginX = callback.getSelectionBeginX(this);
            float selectionEndX = callback.getSelectionEndX(this);
            float radius = AppHelpers.dpToPx(getContext(), 6.0f);
            float delta = AppHelpers.dpToPx(getContext(), 4.0f);

            // Both circles sit near the bottom in orientation 0 and near the top otherwise.
            float y = orientation == 0 ?
                    getHeight() - radius - delta: delta + radius;

            canvas.drawCircle(selectionBeginX, y, radius, gridPaint);
            canvas.drawCircle(selectionEndX, y, radius, gridPaint);

        }

        if (callback != null && orientation == 0) {
            float xCursor = callback.getHeadCursorX(this);

            float cursorHeight = AppHelpers.dpToPx(getContext(), 14.0f);
            float cursorWidth = 0.8f * cursorHeight;
            float bottomGap = AppHelpers.dpToPx(getContext(), 1.0f);
            // cursorTop is the top y of the cursor bitmap, placed so the bitmap's
            // bottom edge sits bottomGap above the view's bottom.
            float cursorTop = getHeight() - bottomGap - (cursorHeight);

            new Rect(0, 0, 80, 80);
            int left = (int) (xCursor - cursorWidth / 2);
            if (showCursor) {
                Rect cursorRect = new Rect(left, (int) cursorTop, (int) cursorWidth + left, (int) (cursorTop + cursorHeight));
                canvas.drawBitmap(cursorBitmap, null, cursorRect, textPaint);
            }
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked, so multi-touch pointer actions match no case and only reach
        // the gesture detector.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                long millisecond = System.currentTimeMillis();

                downX = event.getX();
                dragging = false;

                // A TimerTask can be scheduled only once, and the timer is kept until the view is
                // detached. The null check stops a second schedule, which would throw
                // IllegalStateException.
                if (timer == null) {
                    timer = new Timer();
                    timer.schedule(timerTask, 1, 35);
                }


                dragState.prevX = event.getX();
                dragState.prevY = event.getY();
                dragState.curX = dragState.prevX;
                dragState.curY = dragState.prevY;

                callback.onDragStart(this, dragState.curX);

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!dragging) {
                    // A drag starts only after the finger moves more than 0.5 px horizontally from
                    // the down point.
                    if (Math.abs(event.getX() - downX) > 0.5) {
                        dragging = true;
                    }

                }

                dragState.prevX = dragState.curX;
                dragState.prevY = dragState.curY;

                dragState.curX = event.getX();
                dragState.curY = event.getY();

                float width = getWidth();

                // The outer quarters are auto-repeat zones. Moving toward an edge starts repeating
                // toward it, and within 35 px of the edge fast mode is used; otherwise the step
                // resets to 5. Moving back by more than 0.4 px stops the repeat.
                if (dragState.curX < width / 4) {
                    if (dragState.curX < dragState.prevX) {

                        {//根据当前位置调整速度
                            dragState.active = true;
                            dragState.direction = 0;

                            if (dragState.curX < 35) {
                                dragState.fastMode = true;
                            } else {
                                dragState.fastMode = false;
                                dragState.step = 5;
                            }
                        }
                    } else {
                        if (dragState.curX > dragState.prevX + 0.4f) {
                            dragState.active = false;
                        }
                    }


                } else if (dragState.curX > width / 4 * 3) {
                    if (dragState.curX > dragState.prevX) {

                        {
                            dragState.active = true;
                            dragState.direction = 1;

                            if (dragState.curX > width - 35) {
                                dragState.fastMode = true;
                            } else {
                                dragState.fastMode = false;
                                dragState.step = 5;
                            }
                        }
                    } else {
                        if (dragState.curX < dragState.prevX - 0.4f) {
                            dragState.active = false;
                        }
                    }

                }

                if (dragging) {
                    callback.onDrag(this, dragState.curX);
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                dragState.active = false;

                // Lifting the finger stops the auto-repeat and hands the lift x to onDragEnd.
                callback.onDragEnd(this, event.getX());
                dragging = false;
                break;
            }
        }

        // Every event also reaches the gesture detector, so a tap runs the down and up branches
        // above first. Returning true keeps the move and up events coming.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public Timer timer;
    /**
     * Runs on the timer thread every 35 ms and only posts message 1, so the callback work happens
     * on the handler's thread.
     */
    public TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    public class DragState {
        public boolean active = false;
        public boolean fastMode = false;
        public int direction = 0;
        public int step = 0;
        public float prevX = 0;
        public float prevY = 0;
        public float curX = 0;
        public float curY = 0;
    }

    public float downX;
    public boolean dragging;
    public DragState dragState = new DragState();

    /**
     * Each tick passes the current step as the amount to move. The step grows only in fast mode
     * and is capped at 30. onDrag is also called with the latest finger x.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (dragging && dragState.active && callback != null) {
                        if (dragState.direction == 0) {
                            callback.scrollBack(TimeLineView.this, dragState.step);
                        } else if (dragState.direction == 1) {
                            callback.scrollForward(TimeLineView.this, dragState.step);
                        }
                        if (dragState.fastMode) {
                            dragState.step += 1;
                        }
                        dragState.step = Math.min(dragState.step, 30);

                        callback.onDrag(TimeLineView.this, dragState.curX);

                    }

            }
            super.handleMessage(msg);


        }

    };

    /**
     * The ticks end with the view. The cancelled timer stays set, so a later touch does not
     * schedule the task a second time.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }

    public void setShowCursor(boolean showCursor) {
        this.showCursor = showCursor;
        invalidate();
    }


}
