/*
 * Encodes 16-bit PCM to an AAC-LC file of ADTS packets through Android's MediaCodec. start
 * configures the codec and opens the file, encode may then run repeatedly, and close must come
 * last. encode buffers bytes in pcmBuffer, which keeps any remainder between calls, and queues one
 * 1024-sample frame at a time. drainOutput writes each packet behind a 7-byte header built in the
 * reused adtsBuffer.
 */
package app.audio.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AacEncoder implements AudioEncoder {
	public MediaCodec mediaCodec;
	public final String path;
	public File file;
	public FileOutputStream outputStream;
	public final ByteBuffer pcmBuffer;
	public final byte[] adtsBuffer;
	public final EncoderConfig config;
	public long inputCount = 0;
	/**
	 * Reused by every dequeue; close reads the flags left in it.
	 */
	public MediaCodec.BufferInfo bufferInfo;

	public AacEncoder(String path, EncoderConfig config) {
		this.path = path;
		this.config = config;
		// Room for 20 frames, 81920 bytes for stereo; encode drops a chunk that does not fit in
		// the space left.
		this.pcmBuffer = ByteBuffer.allocateDirect(config.channels * 2 * 1024 * 20);
		((Buffer) pcmBuffer).clear();
		this.adtsBuffer = new byte[config.channels * 2 * 1024 * 10];
		bufferInfo = new MediaCodec.BufferInfo();
	}

	@Override
	public boolean start() {
		boolean ok;
		//setup mediacodec
		try {
			MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, config.sampleRate, config.channels);
			mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
			mediaCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");
			mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			ok = true;
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
		}
		//open output
		if (ok) {
			ok = openOutput();
			if (ok) {
				mediaCodec.start();
				return true;
			}
		}
		return false;
	}

	/**
	 * While a full frame is buffered, queues one frame and drains output once.
	 */
	@Override
	public void encode(byte[] pcmData, int pcmOffset, int pcmLength) {
		//入力buffer
		if (pcmLength > pcmBuffer.capacity() - pcmBuffer.position())
			return;
		try {
			pcmBuffer.put(pcmData, pcmOffset, pcmLength);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return;
		}

		//encode
		int bufferIdx;
		while (isInputFull()) {
			//入力チェック
			if (!isInputFull()) continue;
			// A timeout of -1 blocks until the codec frees an input buffer.
			bufferIdx = mediaCodec.dequeueInputBuffer(-1);
			if (bufferIdx >= 0) {
				ByteBuffer inputBuffer = mediaCodec.getInputBuffer(bufferIdx);
				((Buffer) inputBuffer).clear();
				// One frame: 1024 samples * channels * 2 bytes, 4096 bytes for stereo.
				int inputSize = config.channels * 2 * 1024; //1024*channels*encoding
				inputSize = Math.min(inputSize, inputBuffer.limit());
				byte[] frame = new byte[inputSize];
				// Absolute gets leave pcmBuffer's position marking the end of the buffered data.
				for (int i = 0; i < frame.length; i++)
					frame[i] = pcmBuffer.get(i);
				inputBuffer.put(frame);
				((Buffer) inputBuffer).limit(inputSize);
				try {
					mediaCodec.queueInputBuffer(bufferIdx, 0, inputSize, System.nanoTime(), 0);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				((Buffer) pcmBuffer).flip();
				((Buffer) pcmBuffer).position(inputSize);
				// Shifts the remainder to the front: with 5000 bytes buffered for stereo, 904 stay
				// and position becomes 904.
				pcmBuffer.compact();
				inputCount++;
			}

			drainOutput(1);
		}
	}

	/**
	 * Writes every encoded frame that the codec has ready, waiting up to timeoutUs for the first.
	 */
	public final void drainOutput(long timeoutUs) {
		//// 2. get output
		int outputBufferIdx = mediaCodec.dequeueOutputBuffer(bufferInfo, timeoutUs);
		while (outputBufferIdx >= 0) {
			ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(outputBufferIdx);
			// Packets of 37 bytes or less are not written.
			if (bufferInfo.size + 7 > 44) {
				int size = bufferInfo.size;
				int channels = config.channels;

				int sampleRate = config.sampleRate; //adts header get sampling frequency
				// ADTS index 4 is 44100 Hz, 5 is 32000 and 8 is 16000; any other rate also gets 4.
				int freqIndex = 4;
				if (sampleRate == 32000)
					freqIndex = 5;
				if (sampleRate == 16000)
					freqIndex = 8;

				byte[] header = adtsBuffer;
				int datasize = size + 7;

				////ADTS  12bit packet = all 1
				header[0] = -0x1;//1111 1111
				// 0xF9 ends the sync word and sets protection absent, so no CRC follows.
				header[1] = -0x7;//1111 1001
				header[1] += 0 << 3;//1 is MPEG-2 AAC   0 is MPEG-4 AAC
				header[1] += 0;//2bit

				header[2] = 0x00;
				header[2] += (MediaCodecInfo.CodecProfileLevel.AACObjectLC - 1) << 6;//2bit
				header[2] += freqIndex << 2;//4bit
				header[2] += 0 << 1;//privateBit
				header[2] += channels >> 2;//高bit

				header[3] = 0x00;
				header[3] += (channels & 3) << 6;//lower 2bit
				// The 13-bit length, header included, is split 2, 8 and 3 bits over bytes 3 to 5;
				// for a length of 500 that is 0, 62 and 4 << 5.
				header[3] += datasize >> 11;

				header[4] = (byte) ((datasize & 0x7ff) >> 3);

				header[5] = 0x00;
				header[5] += ((datasize & 7) << 5);

				// 31 and 0xFC make the buffer fullness all ones and mark one raw data block.
				header[5] += 31;

				header[6] = 0x00;
				header[6] += 0xfc;
				outputBuffer.get(adtsBuffer, 7, size);

				try {
					outputStream.write(adtsBuffer, 0, datasize);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else
				Log.e("encode data too small, drop", "");
			// Every buffer is handed back, written or not, and further dequeues do not wait.
			mediaCodec.releaseOutputBuffer(outputBufferIdx, false);
			outputBufferIdx = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
		}
	}

	public final boolean isInputFull() {
		return pcmBuffer.position() >= config.channels * 2 * 1024;
	}

	@Override
	public void close() {
		byte[] pcmData = new byte[4096];
		for (int i = 0; i < pcmData.length; i++)
			pcmData[i] = 0;
		// 4092 zero bytes let a pending partial frame fill up and be queued; with 904 bytes
		// pending, one frame goes out and 900 bytes stay behind.
		encode(pcmData, 0, pcmData.length - 4);
		// Ends the stream and writes the frames that the codec still holds.
		mediaCodec.queueInputBuffer(mediaCodec.dequeueInputBuffer(-1), 0, 0, System.nanoTime(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		// Waits 10 ms per pass until the last dequeue leaves the end-of-stream flag in bufferInfo.
		do {
			drainOutput(10000);
		} while ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);
		mediaCodec.stop();
		mediaCodec.release();
		try {
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final boolean openOutput() {
		file = new File(path);
		try {
			outputStream = new FileOutputStream(file);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
