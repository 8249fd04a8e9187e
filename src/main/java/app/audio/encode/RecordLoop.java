/*
 * Runs as the record thread: starts capture, then until stopRequested reads blocks, applies
 * channel copying and gain, and passes each block to the encoder, rmeny and listener. On exit it
 * stops and releases capture, closes the encoder and rmeny, and sets finished last, so a waiting
 * stop returns only after everything is closed.
 */
package app.audio.encode;

import android.util.Log;

public class RecordLoop implements Runnable {
	public final AudioRecorder recorder;

	public RecordLoop(AudioRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void run() {
		byte[] data = new byte[recorder.bufferSize];
		recorder.audioRecord.startRecording();
		recorder.finished = false;
		int readSize;
		long lastReportedFrames = 0;
		while (!recorder.stopRequested) {
			// While paused, the loop sleeps 10 ms per pass and reads nothing.
			if (recorder.paused) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				continue;
			}
			readSize = recorder.audioRecord.read(data, 0, recorder.bufferSize);
			// Each 4-byte frame holds the left sample in bytes 0-1 and the right in bytes 2-3.
			if (recorder.channelMode != AudioRecorder.ChannelMode.NONE)
				for (int i = 0; i < readSize / 4; i++) {
					if (recorder.channelMode == AudioRecorder.ChannelMode.LL) {
						data[i * 4 + 2] = data[i * 4];
						data[i * 4 + 3] = data[i * 4 + 1];
					}
					if (recorder.channelMode == AudioRecorder.ChannelMode.RR) {
						data[i * 4] = data[i * 4 + 2];
						data[i * 4 + 1] = data[i * 4 + 3];
					}
				}
			if (Math.abs(recorder.gain - 1) > 1e-2) {
				for (int i = 0; i < readSize / 2; i++) {
					// Low byte unsigned plus sign-extended high byte: the bytes 0x00, 0xC0 give
					// -16384, which a gain of 1.5 makes -24576.
					int sample = (data[i * 2] & 0xff) + (data[i * 2 + 1] << 8);
					sample *= recorder.gain;
					// Clamped to ±32760, so 20000 at a gain of 2 becomes 32760.
					if (sample > 32760)
						sample = 32760;
					if (sample < -32760)
						sample = -32760;
					data[i * 2] = (byte) (sample & 0xff);
					data[i * 2 + 1] = (byte) ((sample >> 8) & 0xff);
				}
			}

			if (recorder.encoder != null)
				recorder.encoder.encoder.encode(data, 0, readSize);
			if (recorder.rmeny != null) {
				// The lock is held only around the rmeny write.
				if (recorder.lock != null) {
					recorder.lock.lock();
					recorder.rmeny.writePcm(data, 0, readSize, 2, 2);
					recorder.lock.unlock();
				} else
					recorder.rmeny.writePcm(data, 0, readSize, 2, 2);
			}

			if (recorder.listener != null)
				recorder.listener.onData(data, readSize);

			recorder.totalFrames += readSize / 4;
			if (recorder.totalFrames - lastReportedFrames > 1047) {
				if (recorder.listener != null)
					recorder.listener.onProgress(recorder.totalFrames);
				lastReportedFrames = recorder.totalFrames;
			}
		}
		try {
			recorder.audioRecord.stop();
		} catch (RuntimeException e) {
			Log.e("Stop Failed", e.toString());
		}
		recorder.audioRecord.release();
		if (recorder.encoder != null)
			recorder.encoder.encoder.close();

		if (recorder.rmeny != null) {
			recorder.rmeny.close();
			recorder.rmeny = null;
		}
		recorder.finished = true;
	}
}
