package app.bravinix.listeners;

import android.content.Context;

import app.audio.editor.record.Recorder;

import com.midatia.core.RMEny;
import com.midatia.core.RMPrjStream;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import g.e.b.a.g.a.AppHelpers;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Provides audio waveform data for clip editing view.
 * Implements AudioDataSource interface to feed waveform views with audio peaks and samples.
 */
public class ClipWaveformProvider implements AudioDataSource {
    public final BraviNixActivityOld activity;
    public final Context context;

    public ClipWaveformProvider(BraviNixActivityOld activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public RangeValue getSelectionRange() {
        RangeValue range = new RangeValue();
        // Selection bounds are in samples. Dividing by zoomScale (samples per view unit) gives
        // view units.
        range.startValue = AppHelpers.dpToPx(context, (float) (activity.project.getSelBegin() / activity.zoomScale));
        range.endValue = AppHelpers.dpToPx(context, (float) (activity.project.getSelEnd() / activity.zoomScale));
        return range;
    }

    /**
     * Collects the view positions of the stream boundaries between the given positions.
     * @param startTime Start position in view units
     * @param endTime End position in view units
     * @return List of boundary positions, or null while recording or without streams
     */
    @Override
    public ArrayList<Float> getStreamBoundaries(float startTime, float endTime) {
        // While recording, no boundaries are reported.
        if (activity.playState == BraviNixActivityOld.PlayState.record) {
            return null;
        }
        // e.g. startTime 100 with zoomScale 441 gives sample 44100.
        long startSample = (long) (startTime * activity.zoomScale);
        long endSample = (long) (endTime * activity.zoomScale);

        RMPrjStream[] units = activity.project.getStreams();
        if (units == null) return null;

        int numUnits = units.length;
        ArrayList<Float> peaks = new ArrayList<>();
        long totalSamples = 0;

        // Boundaries are running totals of stream lengths. Streams of 1000 and 2000 samples
        // followed by a third give boundaries at 1000 and 3000. Only totals above startSample and
        // below endSample are kept.
        for (int i = 0; i < numUnits; i++) {
            // The end of the last stream is not a boundary.
            if ((long) i == numUnits - 1) break;

            RMPrjStream unit = units[i];
            long unitSamples = unit.endPos - unit.beginPos;
            totalSamples += unitSamples;

            if (totalSamples > startSample) {
                if (totalSamples >= endSample) break;
                peaks.add((float) (totalSamples / activity.zoomScale));
            }
        }
        return peaks;
    }

    /**
     * Fills buffer with peak values for the points starting at startTime,
     * scaled by the filter volume.
     * @param buffer Output buffer to fill with peak values
     * @param startTime Start position in view units
     * @param count Number of points to fill
     * @param visiblePoints Number of points covering the visible range
     * @return Number of points filled
     */
    @Override
    public int fillPeaks(float[] buffer, float startTime, int count, float visiblePoints) {
        long sampleStart = (long) (startTime * activity.zoomScale);
        long sampleDuration = activity.getViewDuration();

        int result;

        // With no loaded project or a negative start, nothing is filled and the gain loop does
        // nothing.
        if (!activity.project.isLoaded() || sampleStart < 0) {
            result = 0;
        } else {
            float viewSamples = sampleDuration;
            // Samples per point, e.g. 441000 visible samples over 1000 points gives 441.
            double samplesPerPoint = viewSamples / visiblePoints;
            Boolean isOverlap = false;
            if (activity.project.GetAddMode(activity.project.handle) == 0) {
                isOverlap = true;
            }

            int leadingPoints;
            ByteBuffer byteBuffer = activity.directBuffer;
            ((Buffer) byteBuffer).clear();
            // The recorder and encoder are read under the lock. The finally block releases it even
            // if readPeaks throws.
            activity.lock.lock();
            RMEny encoder = null;
            try {
                Recorder recorder = activity.recorder;
                long encoderSamples;

                if (recorder != null) {
                    encoder = recorder.rmeny;
                    encoderSamples = recorder.samples;
                } else {
                    encoderSamples = 0;
                }

                if (encoder != null) {
                    long sampleFrom;
                    if (activity.saveOffset > sampleStart) {
                        // Points before the recording start are taken from the project.
                        float offsetPoints = (activity.saveOffset - sampleStart) * visiblePoints;
                        int pointCount = (int) (offsetPoints / viewSamples);
                        leadingPoints = offsetPoints % viewSamples != 0.0f ? pointCount + 1 : pointCount;
                        sampleFrom = 0;
                    } else {
                        sampleFrom = sampleStart - activity.saveOffset;
                        // In add mode 0, a start past the recorded span is shifted back by the
                        // recorded length before project peaks are read.
                        if (isOverlap && activity.saveOffset + encoderSamples <= sampleStart) {
                            sampleStart -= encoderSamples;
                        }
                        leadingPoints = 0;
                    }

                    long pointsToRead = count - leadingPoints;
                    if (pointsToRead > 0 && sampleFrom < encoderSamples) {
                        result = encoder.readPeaks(activity.frameBuffer, (int) pointsToRead, sampleFrom, samplesPerPoint);

                        // Each point takes 8 bytes, so recorded peaks start right after the
                        // leading project points.
                        int startByteIndex = leadingPoints * 8;
                        for (int i = 0; i < result * 8; i++) {
                            byteBuffer.put(startByteIndex + i, activity.frameBuffer[i]);
                        }
                    } else {
                        if (isOverlap) {
                            // -1 marks that all points come from the project.
                            leadingPoints = -1;
                        }
                        result = 0;
                    }
                } else {
                    leadingPoints = -1;
                    result = 0;
                }
            } finally {
                activity.lock.unlock();
            }

            if (leadingPoints != 0 || (isOverlap && result != count)) {
                // For -1, all count points come from the project; otherwise only the leading
                // points, capped at count.
                int pointsNeeded = leadingPoints >= 0 ? Math.min(leadingPoints, count) : count;

                int projectPoints;
                if (pointsNeeded > 0) {
                    // Project peaks are written from byte 0, ahead of any recorded peaks.
                    projectPoints = activity.fillPreviewBuffer(activity.frameBuffer, sampleStart, pointsNeeded, visiblePoints, sampleDuration);

                    for (int i = 0; i < projectPoints * 8; i++) {
                        byteBuffer.put(i, activity.frameBuffer[i]);
                    }
                } else {
                    projectPoints = 0;
                }

                result += projectPoints;
                // In add mode 0, points still missing after the recording are read from the
                // project starting at saveOffset.
                if (isOverlap && result < count && leadingPoints >= 0) {
                    int remaining = count - result;
                    int laterPoints = activity.fillPreviewBuffer(activity.frameBuffer, activity.saveOffset, remaining, visiblePoints, sampleDuration);

                    int startByteIndex = result * 8;
                    for (int i = 0; i < laterPoints * 8; i++) {
                        byteBuffer.put(startByteIndex + i, activity.frameBuffer[i]);
                    }
                    result += laterPoints;
                }

                ((Buffer) byteBuffer).position(result * 8);
                byte[] bytes = byteBuffer.array();

                // Each point holds four little-endian 16-bit values; keep the largest magnitude.
                for (int idx = 0; idx < result; idx++) {
                    int byteIndex = idx * 8;
                    short left1 = (short) ((bytes[byteIndex + 1] << 8) | (bytes[byteIndex] & 0xFF));
                    short left2 = (short) ((bytes[byteIndex + 3] << 8) | (bytes[byteIndex + 2] & 0xFF));
                    short right1 = (short) ((bytes[byteIndex + 5] << 8) | (bytes[byteIndex + 4] & 0xFF));
                    short right2 = (short) ((bytes[byteIndex + 6] & 0xFF) | (bytes[byteIndex + 7] << 8));

                    buffer[idx] = Math.max(Math.max((float) Math.max(Math.abs(left1), Math.abs(left2)), (float) Math.abs(right1)),
                            Math.abs(right2)) / 32767.0f;
                }
            }
        }
        // The filter volume scales the filled points. Gains within 1e-6 of 1.0 leave them
        // unchanged.
        float gain = activity.filter.volume;
        if (Math.abs(gain - 1.0) > 1e-06) {
            for (int idx = 0; idx < result; idx++) {
                buffer[idx] *= gain;
            }
        }

        return result;
    }

    @Override
    public float getTrackWidth() {
        // While recording, the recorded samples are added to the project length.
        long duration = activity.playState != BraviNixActivityOld.PlayState.record 
            ? activity.project.getLength() 
            : activity.project.getLength() + activity.recorder.samples;

        // The result is never less than the AppHelpers.pxToDp value of the scroll view width.
        int scrollWidth = (int) Math.max(AppHelpers.pxToDp(context, activity.trackScrollView.getWidth()), 
                duration / activity.zoomScale);
        return AppHelpers.dpToPx(activity, scrollWidth);
    }

    @Override
    public float getHeadCursorX() {
        // Current position in view units times display density, e.g. 44100 / 441 = 100, times
        // density 2 gives 200.
        double duration = activity.project.getHeadCursor() / activity.zoomScale;
        return (float) (context.getResources().getDisplayMetrics().density * duration);
    }
}
