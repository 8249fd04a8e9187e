/*
 * Implements the PCM source for the record-output binder. read always reports zero frames, and
 * seek only reads the binder's buffer length and engine while the project manager is in PLAY
 * state.
 */
package app.audio.callback;

import com.midatia.core.RMService.RMRecOutputService;

import app.audio.playback.AudioTrackPlayer;
import app.audio.editor.record.ProjectManager;

import java.nio.ByteBuffer;

public class RecOutputCallback implements AudioTrackPlayer.PcmSource {
    public final RMRecOutputService.OutputBinder owner;

    public RecOutputCallback(RMRecOutputService.OutputBinder binder) {
        owner = binder;
    }

    @Override
    public int read(AudioTrackPlayer audioTrackPlayer, ByteBuffer buffer, int frames) {
        int bufferLatencySamples = RMRecOutputService.latencySamples;
        return 0;
    }

    @Override
    public void seek(long frameOfPlayer) {
        if (ProjectManager.getInstance().state == ProjectManager.PlayState.PLAY) {
            int bufferLength = owner.bufferLength;
            AudioTrackPlayer audioEngine = owner.audioEngine;
        }
    }
}
