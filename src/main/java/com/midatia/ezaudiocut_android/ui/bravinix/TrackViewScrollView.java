/*
 * Hosts tracks in a horizontal scroll, passing every touch to a pinch scale detector and to its
 * own touch handling, and reporting to a ScrollDelegate. Each scroll change restarts an 80 ms
 * message; when it arrives with a scroll pending, no finger down and no fling running,
 * onScrollIdle fires once. touching and scrollPending are written in onTouchEvent and read by the
 * handler on the main looper.
 */
package com.midatia.ezaudiocut_android.ui.bravinix;

import com.midatia.ezaudiocut_android.R;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

import androidx.core.content.ContextCompat;

import app.bravinix.listeners.TrackScaleGestureListener;

import java.lang.reflect.Field;

public class TrackViewScrollView extends HorizontalScrollView {
    public ScaleGestureDetector scaleDetector;

    public boolean actionTouchEnabled = true;
    public boolean touching = false;
    public boolean scrollPending = false;
    public static final int IDLE = 0;
    // reports the end of scrolling once no touch or fling is going on
    public final Handler scrollHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // scrollPending is set only at touch up while a fling runs, so idle is reported after
            // a fling stops, not after a plain drag.
            if (msg.what == 1 && scrollPending && !touching && !isFlinging()) {
                delegate.onScrollIdle();
                scrollPending = false;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    public ScrollDelegate delegate;

    public TrackViewScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrackViewScrollView(Context context) {
        super(context);
        init();
    }

    public TrackViewScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        scaleDetector = new ScaleGestureDetector(getContext(), new TrackScaleGestureListener(this));
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.track_background));
    }


    /**
     * Reads the superclass's private mScroller by reflection; a missing field, an access failure
     * or a non-OverScroller value all count as not flinging.
     */
    public boolean isFlinging() {
        try {
            Class c = getClass().getSuperclass();
            Field f = c.getDeclaredField("mScroller");
            f.setAccessible(true);
            Object scroll = f.get(this);

            if (scroll instanceof OverScroller) {
                return !((OverScroller) scroll).isFinished();
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void settleScroll() {
        int x = getScrollX();
        int y = getScrollY();
        // Requests a smooth scroll to the current position; the float casts leave both values
        // unchanged.
        this.smoothScrollTo((int) (float) x, (int) (float) y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each event goes to the scale detector first, then to this view's onTouchEvent;
        // super.dispatchTouchEvent is not called, so children get no events through this path, and
        // the event is always reported handled.
        scaleDetector.onTouchEvent(ev);
        onTouchEvent(ev);
        return true;
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (delegate != null) {
            delegate.onViewScrolled(x, y, oldx, oldy);
        }
        // Removing the pending message first keeps only one in flight, so the idle check runs 80
        // ms after the latest scroll change.
        scrollHandler.removeMessages(1);
        scrollHandler.sendEmptyMessageDelayed(1, 80);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (actionTouchEnabled) {
            // The scroll view's own handling runs before the flags and delegate calls below.
            boolean ret = super.onTouchEvent(event);

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    Log.e("Touch begin", "@@@@@@@@@@@@@@@@@@@@@@");
                    // delegate is called here and at touch up without a null check, so it must be
                    // set before touches arrive.
                    delegate.onTouchBegin();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.e("Touch move", "@@@@@@@@@@@@@@@@@@@@@@");
                    break;
                case MotionEvent.ACTION_UP:
                    touching = false;
                    Log.e("Touch end", "@@@@@@@@@@@@@@@@@@@@@@");
                    delegate.onTouchEnd();
                    scrollPending = isFlinging();
                    break;
            }

            return ret;
        } else {
            // With touch disabled the event is consumed without scrolling or delegate calls.
            return true;
        }
    }

    public void setActionTouch(boolean enabled) {
        this.actionTouchEnabled = enabled;
    }


    public void setDelegate(ScrollDelegate delegate) {
        this.delegate = delegate;
    }

    public interface ScrollDelegate {
        void onViewScrolled(int x, int y, int oldx, int oldy);

        void onTouchBegin();

        void onTouchEnd();

        void onScale(float focusX, float scale, int phase);

        void onScrollIdle();
    }
}
