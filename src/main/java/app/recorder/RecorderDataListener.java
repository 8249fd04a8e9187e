/*
 * Turns each recorded buffer into activity updates: the frame count, level meter peaks and
 * waveform redraws, plus a throttled message to the time handler.
 */
package app.recorder;

import android.os.Message;

import com.midatia.ezaudiocut_android.ui.recorder.RecorderActivity;

import app.audio.encode.AudioRecorder;

public class RecorderDataListener implements AudioRecorder.Listener {
    public final RecorderActivity activity;

    public RecorderDataListener(RecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onData(byte[] data, int len) {
        // Four bytes per frame are assumed, so a 4096-byte buffer adds 1024 frames; with such
        // buffers, the time message fires on the second call, when 2048 frames exceed 1047.
        int frameCount = len / 4;
        activity.sampleCount += frameCount;
        if (activity.levelMeter.process(data, len) == true) {
            activity.waveformView.postInvalidate();
        }

        if (activity.sampleCount - activity.lastPosition > 1047L) {
            Message m = activity.timeHandler.obtainMessage();
            m.what = 0;
            activity.timeHandler.sendMessage(m);

            activity.lastPosition = activity.sampleCount;
        }

    }

    @Override
    public void onProgress(long l) {
    }
}
