/*
 * Handles recorded PCM for the recorder binder. It counts frames, has the level holder process
 * each block and redraws the waveform view when asked, and posts the elapsed frame count to the
 * recorder activity's handler under key lPos.
 */
package app.audio.callback;

import android.os.Bundle;
import android.os.Message;

import com.midatia.core.RMService.RMRecService;
import com.midatia.ezaudiocut_android.ui.recorder.ServerRecorderActivity;

import app.audio.encode.AudioRecorder;

public class RecordDataCallback implements AudioRecorder.Listener {

    public final RMRecService.RecBinder owner;

    public RecordDataCallback(RMRecService.RecBinder binder) {
        this.owner = binder;
    }

    /**
     * Progress callbacks are ignored; the position comes from counting bytes in onData.
     */
    @Override
    public void onProgress(long framePosition) {
    }

    @Override
    public void onData(byte[] bytes, int length) {
        // length is in bytes and each frame is 4 bytes, so a 4096-byte block adds 1024.
        final int samples = length / 4;
        owner.elapsedSamples += samples;
        // The level view is redrawn only when process reports true. postInvalidate allows this
        // from any thread.
        if (owner.levelHolder.process(bytes, length)) {
            RMRecService.RecCallback callback = owner.callback;
            if (callback != null) {
                ((ServerRecorderActivity.RecorderCallback)callback).activity.wavFormView.postInvalidate();
            }
        }

        // Position updates are throttled to one per more than 1047 new frames. reportedSamples marks
        // the last reported position.
        if (owner.elapsedSamples - owner.reportedSamples > 1047) {
            RMRecService.RecCallback callback = owner.callback;
            if (callback != null) {
                ServerRecorderActivity.RecorderCallback recorderCallback = (ServerRecorderActivity.RecorderCallback)callback;
                Message msg = recorderCallback.activity.handler.obtainMessage();
                msg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putLong("lPos", owner.elapsedSamples);
                msg.setData(bundle);
                recorderCallback.activity.handler.sendMessage(msg);
            }
            // reportedSamples moves even when no callback is attached, so the throttle window
            // restarts either way.
            owner.reportedSamples = owner.elapsedSamples;
        }
    }
}
