/*
 * Supplies PCM samples to the player by reading them from the activity's current FilterBuffer on
 * each request.
 */
package app.bravinix.listeners;

import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import app.audio.playback.AudioTrackPlayer;
import app.audio.editor.record.FilterBuffer;

import java.nio.ByteBuffer;

public class PcmDataProvider implements AudioTrackPlayer.PcmSource {

	public final BraviNixActivityOld activity;

	public PcmDataProvider(BraviNixActivityOld activity) {
		this.activity = activity;
	}

	@Override
	public void seek(long sample) {
	}

	@Override
	public int read(AudioTrackPlayer player, ByteBuffer buf, int samples) {
		// The field is read once, so the null check and the read use the same buffer; with none
		// set the player receives 0 samples.
		FilterBuffer streamPlayer = activity.streamPlayer;
		if (streamPlayer == null) {
			return 0;
		}

		return streamPlayer.read(buf, samples);
	}

}
