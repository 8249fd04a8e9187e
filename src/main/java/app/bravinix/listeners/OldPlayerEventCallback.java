/*
 * Turns FilterBuffer position and finish events into messages on the activity's uiHandler, so the
 * activity handles them on that handler's thread rather than on the caller's.
 */
package app.bravinix.listeners;

import android.os.Bundle;
import android.os.Message;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import app.audio.editor.record.FilterBuffer;

/**
 * Relays stream callbacks to the UI handler as messages: 10 carries the frame, and 11 signals that
 * playback finished.
 */
public class OldPlayerEventCallback implements FilterBuffer.FilterBufferListener {
    private final BraviNixActivityOld activity;

    public OldPlayerEventCallback(BraviNixActivityOld activityOld) {
        activity = activityOld;
    }

    @Override
    public void onPosition(FilterBuffer buffer, long frame) {
        // Events from any buffer other than the activity's current streamPlayer are dropped, so a
        // replaced player cannot post updates.
        if (activity.streamPlayer == buffer) {
            Bundle bundle = new Bundle();
            // The frame travels under the "frame" key for the handler of message 10 to read.
            bundle.putLong("frame", frame);
            Message msg = new Message();
            msg.what = 10;
            msg.setData(bundle);
            activity.uiHandler.sendMessage(msg);
        }

    }

    @Override
    public void onFinished(FilterBuffer buffer) {
        // The same current-player check applies, so a finish from a replaced buffer sends no
        // message 11.
        if (activity.streamPlayer == buffer) {
            Message msg = new Message();
            msg.what = 11;
            activity.uiHandler.sendMessage(msg);
        }

    }
}
