/*
 * Supplies the track view with everything it draws from the editor activity: the selection, stream
 * boundaries, peak levels, total width and head cursor position. Sample positions are divided by
 * the activity's zoomScale to give view units, which are then turned into pixels through the
 * context. fillPeaks merges peaks from a recording in progress with peaks read from the project.
 * It uses the activity's directBuffer and pcmByteBuffer as scratch space, so overlapping calls
 * would overwrite each other's data.
 */
package app.bravinix.listeners;

import android.content.Context;

import com.midatia.core.RMPrj;
import com.midatia.core.RMPrjStream;
import com.midatia.core.RMService.RMRecPlayService;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.audio.encode.AudioRecorder;
import app.audio.playback.TrackInfo;
import app.audio.editor.record.ProjectManager;

import g.e.b.a.g.a.AppHelpers;

import java.util.ArrayList;

public class WaveformDataSource implements AudioDataSource {

    public final BraviNixActivity activity;
    public final Context context;

    public WaveformDataSource(
            BraviNixActivity activity,
            Context context
    ) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public RangeValue getSelectionRange() {
        // Selection ends are sample positions. For example, selBegin 44100 with zoomScale 441
        // gives 100, which dpToPx then converts for the view.
        RangeValue value = new RangeValue();
        value.startValue = AppHelpers.dpToPx(context, (float) (activity.project.getSelBegin() / activity.zoomScale));
        value.endValue = AppHelpers.dpToPx(context, (float) (activity.project.getSelEnd() / activity.zoomScale));
        return value;
    }

    @Override
    public ArrayList<Float> getStreamBoundaries(float sourceBegin, float sourceEnd) {
        // While recording, no boundaries are reported. Null, not an empty list, is also returned
        // when the project has no streams.
        if (activity.getPlayState() == ProjectManager.PlayState.RECORD) {
            return null;
        }
        long rangeBegin = (long) (sourceBegin * activity.zoomScale);
        long rangeEnd = (long) (sourceEnd * activity.zoomScale);
        RMPrjStream[] streamList = activity.project.getStreams();
        if (streamList == null) {
            return null;
        }
        long totalSamples = 0;
        long streamCount = streamList.length;
        ArrayList<Float> result = new ArrayList<>();
        // Each boundary is the running sum of stream lengths, kept only if it lies strictly inside
        // the range, and the last stream's end is skipped. Example: lengths 1000, 2000 and 500
        // with zoomScale 10 and a source range of 0 to 250 give a sample range of 0 to 2500. The
        // sum 1000 is added as 100, then 3000 reaches the end and the loop stops.
        for (int i = 0; i < streamCount; i++) {
            if (i == streamCount - 1) {
                break;
            }
            RMPrjStream stream = streamList[i];
            totalSamples += stream.endPos - stream.beginPos;
            if (totalSamples <= rangeBegin) {
                continue;
            }
            if (totalSamples >= rangeEnd) {
                break;
            }
            result.add((float) (totalSamples / activity.zoomScale));
        }
        return result;
    }

    @Override
    public int fillPeaks(float[] peaks, float sourceBegin, int count, float visiblePoints) {
        // rangeBegin is a sample position. rangeEnd is the activity's visible length and serves as
        // the span total for the samples-per-point scale.
        long rangeBegin = (long) (sourceBegin * activity.zoomScale);
        long rangeEnd = activity.getVisibleLength();
        int result;
        if (activity.project.isLoaded()) {
            long recordBegin = 0;
            if (rangeBegin >= 0) {
                RMRecPlayService.PlayBinder playService = activity.playService;
                TrackInfo sampleSink = null;
                if (playService != null) {
                    sampleSink = playService.sampleSink;
                }
                float totalLength = rangeEnd;
                // Samples covered by one peak: a visible length of 10000 over 100 points gives
                // 100.
                double scale = totalLength / visiblePoints;
                Boolean isOverlap = false;
                RMPrj prj = activity.project;
                // Add mode 0 selects the overlap handling used below.
                if (prj.GetAddMode(prj.handle) == 0) {
                    isOverlap = true;
                }
                activity.directBuffer.clear();
                // activity.lock guards the play service's sink and recorder while their offset and
                // length are read. It is released in the finally block even if reading fails.
                activity.lock.lock();
                // 録音中データの描画開始位置（-1: 録音データなし）
                int recorded;
                try {
                    if (sampleSink != null) {
                        recordBegin = sampleSink.offset;
                        AudioRecorder reader = sampleSink.recorder;
                        if (reader != null) {
                            long recordLength = reader.totalFrames;
                            long baseSample;
                            // When the recording starts inside the view, recorded becomes the
                            // first peak slot it fills, rounded up. With recordBegin 5000,
                            // rangeBegin 2000, 100 points and a length of 10000, 3000×100/10000
                            // gives slot 30; a gap of 3050 gives 30.5, so slot 31.
                            if (recordBegin > rangeBegin) {
                                float offsetDraw = (recordBegin - rangeBegin) * visiblePoints;
                                int intOffsetDraw = (int) (offsetDraw / totalLength);
                                recorded = offsetDraw % totalLength != 0.0f ? intOffsetDraw + 1 : intOffsetDraw;
                                baseSample = 0;
                            } else {
                                // Otherwise the view starts inside or after the recording, so
                                // reading starts baseSample frames into it at slot 0. In overlap
                                // mode, a recording that ends before the view moves the project
                                // read position back by the recording's length.
                                baseSample = rangeBegin - recordBegin;
                                if (isOverlap && recordBegin + recordLength <= rangeBegin) {
                                    rangeBegin -= recordLength;
                                }
                                recorded = 0;
                            }
                            long readSize = count - recorded;
                            // Recorder peaks fill the slots from recorded up to count. Each peak
                            // takes 8 bytes, so slot 30 starts at byte 240 of directBuffer.
                            if (readSize > 0 && baseSample < recordLength) {
                                AudioRecorder recordReader = sampleSink.recorder;
                                byte[] dstBuf = activity.pcmByteBuffer;
                                recordReader.lock.lock();
                                result = recordReader.rmeny.readPeaks(dstBuf, (int) readSize, baseSample, scale);
                                recordReader.lock.unlock();
                                int dst = recorded * 8;
                                for (int i = 0; i < result * 8; i++) {
                                    activity.directBuffer.put(dst + i, activity.pcmByteBuffer[i]);
                                }
                            } else if (isOverlap) {
                                // recorded = -1 marks that no recording data is in view, so the
                                // project fills all count slots.
                                result = 0;
                                recorded = -1;
                            } else {
                                result = 0;
                            }
                        } else {
                            result = 0;
                            recorded = -1;
                        }
                    } else {
                        result = 0;
                        recorded = -1;
                    }
                } finally {
                    activity.lock.unlock();
                }

                // Project peaks are read when the recording does not start at slot 0, or in
                // overlap mode when the recording left slots unfilled.
                if (recorded != 0 || isOverlap && result != count) {
                    int readSize;
                    if (recorded >= 0) {
                        // With a recording present, the project fills only the slots before it,
                        // never more than count.
                        readSize = Math.min(recorded, count);
                    } else {
                        readSize = count;
                    }
                    int read;
                    if (readSize > 0) {
                        read = activity.readWaveform(activity.pcmByteBuffer, rangeBegin, readSize, visiblePoints, rangeEnd);
                        for (int i = 0; i < read * 8; i++) {
                            activity.directBuffer.put(i, activity.pcmByteBuffer[i]);
                        }
                    } else {
                        read = 0;
                    }
                    result += read;

                    // 録音データの後ろに続く既存データを読み込む
                    if (isOverlap && result < count && recorded >= 0) {
                        // Project audio that follows the recording is read from recordBegin and
                        // appended after the slots already filled.
                        int readAfter = activity.readWaveform(activity.pcmByteBuffer, recordBegin, count - result, visiblePoints, rangeEnd);
                        int offset = result * 8;
                        for (int i = 0; i < readAfter * 8; i++) {
                            activity.directBuffer.put(offset + i, activity.pcmByteBuffer[i]);
                        }
                        result += readAfter;
                    }

                    // position marks the number of bytes filled, 8 per peak.
                    activity.directBuffer.position(result * 8);
                    byte[] ary = activity.directBuffer.array();

                    // 1ピーク8バイト(16bit×4)から最大振幅を求める
                    for (int i = 0; i < result; i++) {
                        short l1, l2, r1, r2;
                        int offset = i * 8;
                        // Each 16-bit value is little-endian: bytes 0x00 and 0x40 give 16384, a
                        // level of 16384/32767, about 0.5. A value of -32768 gives a level just
                        // above 1.
                        l1 = (short) ((ary[offset + 1] << 8) | (ary[offset] & 0x00FF));
                        l2 = (short) ((ary[offset + 3] << 8) | (ary[offset + 2] & 0x00FF));
                        r1 = (short) ((ary[offset + 5] << 8) | (ary[offset + 4] & 0x00FF));
                        r2 = (short) ((ary[offset + 7] << 8) | (ary[offset + 6] & 0x00FF));
                        float lLevel = Math.max(Math.abs(l1), Math.abs(l2));
                        float rLevel = Math.max(Math.abs(r1), Math.abs(r2));
                        float level = Math.max(lLevel, rLevel);
                        peaks[i] = level / 32767;
                    }
                }
            } else {
                result = 0;
            }
        } else {
            result = 0;
        }

        float gain = activity.filter.volume;
        // A gain other than 1 scales only the filled peaks, so a volume of 0.5 halves every drawn
        // level. Values within 0.000001 of 1 skip the loop.
        if (Math.abs(gain - 1.0) > 0.000001) {
            for (int i = 0; i < result; i++) {
                peaks[i] *= gain;
            }
        }

        return result;
    }

    @Override
    public float getTrackWidth() {
        long startRecTime = 0;
        // Width counts the project length, plus the recorder's frames while recording. If the
        // service or sink is missing, only the project length is used.
        if (activity.getPlayState() != ProjectManager.PlayState.RECORD) {
            startRecTime = activity.project.getLength();
        } else {
            RMRecPlayService.PlayBinder playService = activity.playService;
            if (playService != null) {
                TrackInfo sampleSink = playService.sampleSink;
                if (sampleSink != null) {
                    startRecTime = sampleSink.recorder.totalFrames;
                }
            }
            startRecTime += activity.project.getLength();
        }

        AppHelpers.pxToDp(context, activity.trackScroll.getWidth());
        // Truncated to whole units before conversion: 441100 samples at zoomScale 441 give 1000.
        int audioWidth = (int) (startRecTime / activity.zoomScale);
        float startValue = AppHelpers.dpToPx(activity, audioWidth);
        return startValue;
    }

    @Override
    public float getHeadCursorX() {
        double duration = activity.project.getHeadCursor() / activity.zoomScale;
        // Unlike the other methods, this one converts with the display density directly. A head at
        // 88200 with zoomScale 441 gives 200, and times a density of 2.75 that is 550 pixels.
        double density = context.getResources().getDisplayMetrics().density;
        float endValue = (float) (duration * density);
        return endValue;
    }
}
