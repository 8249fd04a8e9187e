package app.audio.encode;

import app.audio.editor.record.AppPrefs;

public class EncoderConfig {
	public int sampleRate;
	public int channels;
	public int bitRate;

	/**
	 * Any value not listed keeps the AAC default; a null format throws in the switch.
	 */
	public static EncoderConfig.Format fromRecordFormat(AppPrefs.RecordFormat format) {
		EncoderConfig.Format enc_format = EncoderConfig.Format.AAC;
		switch (format) {
			case aac:
				enc_format = EncoderConfig.Format.AAC;
				break;
			case mp3:
				enc_format = EncoderConfig.Format.MP3;
				break;
			case wav:
				enc_format = EncoderConfig.Format.WAV;
				break;
		}
		return enc_format;
	}

	/**
	 * Returns an empty string for a null format.
	 */
	public static String extensionOf(EncoderConfig.Format format) {
		if (format == EncoderConfig.Format.AAC)
			return "aac";
		if (format == EncoderConfig.Format.WAV)
			return "wav";
		if (format == EncoderConfig.Format.MP3)
			return "mp3";
		return "";
	}

	public enum Format {
		AAC,
		WAV,
		MP3
	}
}
