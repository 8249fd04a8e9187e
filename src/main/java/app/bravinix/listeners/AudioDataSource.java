package app.bravinix.listeners;

import java.util.ArrayList;

/**
 * Supplies a start/end range and a list of peaks computed from two floats.
 */
public interface AudioDataSource {

    float getStartValue();

    float getEndValue();

    RangeValue getRange();

    int findNearestIndex(float[] fArr, float f, int i, float f2);

	ArrayList<Float> computePeaks(float f, float f2);
}
