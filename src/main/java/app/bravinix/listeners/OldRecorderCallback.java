/*
 * Recorder.RecorderCallback bound to a BraviNixActivityOld. The public activity field, set once in
 * the constructor, is its only state.
 */
package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import app.audio.editor.record.Recorder;

/**
 * Keeps the activity reference, and no callback methods are overridden here.
 */
public class OldRecorderCallback implements Recorder.RecorderCallback {
    public final BraviNixActivityOld activity;

    public OldRecorderCallback(BraviNixActivityOld activityOld) {
        activity = activityOld;
    }
}
