/*
 * Contract shared by the AAC, MP3 and WAV writers: start, encode PCM, close.
 */
package app.audio.encode;

public interface AudioEncoder {
	boolean start();

	void encode(byte[] pcmData, int pcmOffset, int pcmLength);

	void close();
}
