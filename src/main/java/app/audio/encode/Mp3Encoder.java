/*
 * Writes MP3 through the RMLAME native encoder. start opens the file and creates the encoder, each
 * encode writes what the encoder returns, and close writes the flushed tail and zeroes the handle.
 */
package app.audio.encode;

import com.midatia.core.RMLAME;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Encoder implements AudioEncoder {
	public String path;
	public File file;
	public FileOutputStream outputStream;
	public EncoderConfig config;
	public RMLAME lameEncoder;
	public byte[] mp3Buffer;

	public Mp3Encoder(String path, EncoderConfig config) {
		mp3Buffer = new byte[8192];
		this.path = path;
		this.config = config;
	}

	@Override
	public boolean start() {
		file = new File(path);
		boolean ok = true;
		try {
			outputStream = new FileOutputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
		}
		if (!ok)
			return false;
		lameEncoder = new RMLAME(config.sampleRate, config.channels, config.sampleRate, config.bitRate);
		return true;
	}

	@Override
	public void encode(byte[] pcmData, int pcmOffset, int pcmLength) {
		// Frames are bytes over 2 * channels: 4096 stereo bytes make 1024 frames, which need 1280
		// + 7200 = 8480 bytes, so the 8192-byte buffer grows.
		int frames = pcmLength / (2 * config.channels);
		// LAME may return up to 1.25 * frames + 7200 bytes in one call.
		if (mp3Buffer.length < frames * 5 / 4 + 7200)
			mp3Buffer = new byte[frames * 5 / 4 + 7200];
		long handle = lameEncoder.handle;
		// A zero handle, as after close, writes nothing.
		int encoded = handle == 0L ? 0 : RMLAME.encodeInterval(handle, pcmData, pcmOffset, frames, mp3Buffer);
		try {
			outputStream.write(mp3Buffer, 0, encoded);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void close() {
		// Writes what LAME still holds (the last frames) before closing the file.
		try {
			outputStream.write(mp3Buffer, 0, RMLAME.close(lameEncoder.handle, mp3Buffer));
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		lameEncoder.handle = 0L;
	}
}
