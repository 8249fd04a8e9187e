/*
 * Re-encodes a decoded input file to 44.1 kHz stereo AAC at 256 kbit/s on a worker thread at audio
 * priority, and feeds the same PCM to an RMEny. The constructor creates rmeny only when the
 * encoder starts, and export treats a null rmeny as a failed setup. Progress and the result reach
 * ExportListener from the worker thread. Setting cancelled stops the loop and deletes both files.
 */
package app.audio.encode;

import android.os.Process;

import com.midatia.core.RMEny;

import app.audio.playback.AudioFile;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioExporter {
	public Boolean cancelled = false;
	public float progress = 0;

	public AudioFile decoder;
	public EncoderSelector encoder;
	public String outputPath;
	public String tempPath;
	public RMEny rmeny;
	public Boolean running = false;

	public AudioExporter(String inputPath, String outputPath) {
		this.outputPath = outputPath;
		decoder = new AudioFile(inputPath);
		int sourceBytesPerFrame = decoder.sourceFormat.bytesPerFrame;
		tempPath = outputPath + ".wfm";
		boolean ok = true;
		EncoderConfig config = new EncoderConfig();
		config.sampleRate = 44100;
		config.channels = 2;
		config.bitRate = 256000;
		encoder = new EncoderSelector(outputPath, config, EncoderConfig.Format.AAC);
		ok = encoder.start();
		if (ok) {
			rmeny = new RMEny(outputPath, 2);
		} else
			return;
		rmeny.WriteSampleRate(rmeny.handle, 44100);
	}

	/**
	 * Returns false when already running; running is never cleared, so each exporter exports once.
	 */
	public Boolean export(final ExportListener listener) {
		if (running)
			return false;
		// Without a started encoder nothing can be written, so the export fails at once.
		if (rmeny == null) {
			decoder.close();
			listener.onComplete(false, outputPath);
			return false;
		}
		running = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

				int outChannel = decoder.targetFormat.channels;
				double totalFrames = decoder.getFrameCount();
				double readFrames = 0.0;
				float lastProgress = 0;

				ByteBuffer buffer = ByteBuffer.allocate(11520);
				int bytesPerFrame = decoder.targetFormat.bytesPerFrame;
				while (!cancelled) {
					((Buffer) buffer).clear();
					int got = decoder.read(buffer, 1024);

					// A negative count ends the export, and zero tries again.
					if (got < 0)
						break;
					if (got == 0)
						continue;
					int byteCount = got * bytesPerFrame;
					if (encoder != null)
						encoder.encoder.encode(buffer.array(), buffer.arrayOffset(), byteCount);
					rmeny.writePcm(buffer.array(), buffer.arrayOffset(), byteCount, 2, outChannel);

					readFrames += got;
					progress = (float) (readFrames / totalFrames);
					// Reports only after progress rises by more than 0.005, so roughly once per
					// half percent.
					if ((progress - lastProgress) > 5e-3) {
						listener.onProgress(progress);
						lastProgress = progress;
					}
				}

				// Closing the encoder flushes its last packets before the listener hears the
				// result.
				rmeny.close();
				if (encoder != null)
					encoder.encoder.close();

				// Removes tempPath, which is outputPath plus .wfm, and the partial output.
				if (cancelled) {
					File file = new File(tempPath);
					file.delete();
					file = new File(outputPath);
					if (file.exists())
						file.delete();
				}
				listener.onComplete(!cancelled, outputPath);

				decoder.close();
				decoder = null;
			}
		});
		thread.start();
		return true;
	}

	public interface ExportListener {
		void onProgress(float progress);

		void onComplete(Boolean success, String newPath);
	}
}
