package app.bravinix.listeners;

import java.util.ArrayList;

/**
 * Supplies the track view with its width, head cursor position, selection range, stream
 * boundaries and peaks.
 */
public interface AudioDataSource {

    float getTrackWidth();

    float getHeadCursorX();

    RangeValue getSelectionRange();

    int fillPeaks(float[] peaks, float start, int count, float visiblePoints);

	ArrayList<Float> getStreamBoundaries(float start, float end);
}
