/*
 * Carries the rate, channel count and bit rate that each encoder reads, and maps the app's record
 * setting and the formats to file extensions.
 */
package app.audio.encode;

import app.audio.editor.record.AppPrefs;

public class EncoderConfig {
	public int sampleRate;
	public int channels;
	public int bitRate;

	public static EncoderConfig.Format fromRecordFormat(AppPrefs.RecordFormat format) {
		EncoderConfig.Format encoderFormat = EncoderConfig.Format.AAC;
		// Values other than aac, mp3 and wav keep AAC.
		switch (format) {
			case aac:
				encoderFormat = EncoderConfig.Format.AAC;
				break;
			case mp3:
				encoderFormat = EncoderConfig.Format.MP3;
				break;
			case wav:
				encoderFormat = EncoderConfig.Format.WAV;
				break;
		}
		return encoderFormat;
	}

	public static String extensionOf(EncoderConfig.Format format) {
		if (format == EncoderConfig.Format.AAC)
			return "aac";
		if (format == EncoderConfig.Format.WAV)
			return "wav";
		if (format == EncoderConfig.Format.MP3)
			return "mp3";
		// A null format gets an empty extension.
		return "";
	}

	public enum Format {
		AAC,
		WAV,
		MP3
	}
}
