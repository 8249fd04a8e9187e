/*
 * Forwards pinch-zoom events from a ScaleGestureDetector to the scroll view's delegate as onScale
 * calls with focus X, scale factor and a phase code: 0 at begin, 1 for each update, 2 at end. Each
 * call is skipped when the view has no delegate.
 */
package app.bravinix.listeners;

import android.util.Log;
import android.view.ScaleGestureDetector;

import com.midatia.ezaudiocut_android.ui.bravinix.TrackViewScrollView;

public class TrackScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private final TrackViewScrollView view;

    public TrackScaleGestureListener(TrackViewScrollView scrollView) {
        view = scrollView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Log.i("ScaleGesture", "focusX = " + detector.getFocusX());
        Log.i("ScaleGesture", "focusY = " + detector.getFocusY());
        Log.i("ScaleGesture", "scale = " + detector.getScaleFactor());
        if (this.view.delegate != null) {
            this.view.delegate.onScale(detector.getFocusX(), detector.getScaleFactor(), 1);
        }

        // Returning true marks this step's factor as consumed, so the detector measures the next
        // factor from this point rather than from the gesture's start.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (this.view.delegate != null) {
            this.view.delegate.onScale(detector.getFocusX(), detector.getScaleFactor(), 0);
        }

        // Returning true lets the gesture continue; false would make the detector ignore the rest
        // of it.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (this.view.delegate != null) {
            this.view.delegate.onScale(detector.getFocusX(), detector.getScaleFactor(), 2);
        }
    }
}
