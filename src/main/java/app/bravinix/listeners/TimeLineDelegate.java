/*
 * Contract between a TimeLineView and its owner. The view asks for the visible length, view start,
 * sample rate, selection begin and end, and head cursor. It reports drag start, drag, drag end,
 * taps and back or forward scroll steps back to the owner.
 */
package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.TimeLineView;

/**
 * Every call takes the TimeLineView first. The scroll calls take the step as an int, while the
 * positions go as floats in px.
 */
public interface TimeLineDelegate {

    long getVisibleLength(TimeLineView view);

    void onDragStart(TimeLineView view, float x);

    long getSampleRate(TimeLineView view);

    float getSelectionEndX(TimeLineView view);

    void onDrag(TimeLineView view, float x);

    float getSelectionBeginX(TimeLineView view);

    void onDragEnd(TimeLineView view, float x);

    long getViewStart(TimeLineView view);

    void scrollBack(TimeLineView view, int step);

    float getHeadCursorX(TimeLineView view);

    void scrollForward(TimeLineView view, int step);

	void onTap(TimeLineView view, float x);
}
