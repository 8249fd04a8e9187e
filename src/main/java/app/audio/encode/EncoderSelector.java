/*
 * Builds the AudioEncoder that matches a format and forwards start to it.
 */
package app.audio.encode;

public class EncoderSelector {
	public AudioEncoder encoder;

	public EncoderSelector(String path, EncoderConfig config, EncoderConfig.Format format) {
		// A null format leaves encoder null, so start then throws.
		if (format == EncoderConfig.Format.AAC)
			encoder = new AacEncoder(path, config);
		if (format == EncoderConfig.Format.MP3)
			encoder = new Mp3Encoder(path, config);
		if (format == EncoderConfig.Format.WAV)
			encoder = new WavEncoder(path, config);
	}

	public boolean start() {
		return encoder.start();
	}
}
