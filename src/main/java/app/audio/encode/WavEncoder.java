/*
 * Hands PCM to an RMWavFileWriter created in the constructor, and start has nothing to do. A zero
 * handle makes encode and close do nothing, and close zeroes the handle, so closing twice is
 * harmless.
 */
package app.audio.encode;

import com.midatia.core.RMWavFileWriter;

public class WavEncoder implements AudioEncoder {

	public RMWavFileWriter writer;

	public WavEncoder(String path, EncoderConfig config) {
		writer = new RMWavFileWriter(path, config.sampleRate);
	}

	@Override
	public void encode(byte[] pcmData, int pcmOffset, int pcmLength) {
		if (writer.handle != 0)
			writer.write(writer.handle, pcmData, pcmOffset, pcmLength);
	}

	@Override
	public void close() {
		if (writer.handle != 0) {
			writer.close(writer.handle);
			writer.handle = 0L;
		}
	}

	@Override
	public boolean start() {
		return true;
	}
}
