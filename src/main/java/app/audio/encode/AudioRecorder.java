/*
 * Records 44.1 kHz 16-bit stereo from the microphone and hands each block to an encoder chosen by
 * format and, if enabled, to an RMEny. start builds these and launches a RecordLoop thread, which
 * reads paused, gain, channelMode and listener on each pass, so they act as live controls. stop
 * sets stopRequested and waits for the thread to set finished.
 */
package app.audio.encode;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.midatia.core.RMEny;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioRecorder {
	public long totalFrames = 0;
	public ChannelMode channelMode = ChannelMode.NONE;
	public boolean enableRmeny = true;
	public RMEny rmeny;
	public String path;
	public AudioRecord audioRecord = null;
	public volatile boolean stopRequested = false;
	/**
	 * Starts true, and the record thread sets it last, after everything is closed.
	 */
	public volatile boolean finished = true;
	public boolean paused = false;
	public Listener listener;
	public Thread recordThread;
	public State state = State.stop;
	public int bufferSize = 0;
	public Lock lock = new ReentrantLock();
	public float gain = 1;
	public EncoderConfig.Format format = EncoderConfig.Format.AAC;
	public EncoderSelector encoder;

	public AudioRecorder(String path, EncoderConfig.Format format, boolean enableRmeny) {
		this.path = path;
		this.format = format;
		this.enableRmeny = enableRmeny;
	}

	/**
	 * From pause, clears paused; from stop, sets up and launches; in any other state does nothing.
	 * State becomes recording only if the encoder started and rmeny, when enabled, opened.
	 */
	public void start() {
		if (state == State.pause) {
			paused = false;
			state = State.recording;
		} else if (state == State.stop) {
			int samplingRate = 44100;
			// Also the size of each read in RecordLoop.
			bufferSize = AudioRecord.getMinBufferSize(samplingRate,
					AudioFormat.CHANNEL_IN_STEREO,
					AudioFormat.ENCODING_PCM_16BIT);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					samplingRate,
					AudioFormat.CHANNEL_IN_STEREO,
					AudioFormat.ENCODING_PCM_16BIT,
					bufferSize);
			totalFrames = 0;
			//start
			boolean ok = true;
			EncoderConfig config = new EncoderConfig();
			config.sampleRate = samplingRate;
			config.channels = 2;
			config.bitRate = 256000;
			encoder = new EncoderSelector(path, config, format);
			ok = encoder.start();
			if (ok && enableRmeny) {
				rmeny = new RMEny(path, 2);
				ok = rmeny.open();
			}
			if (ok && recordThread == null) {
				// Cleared before the thread starts, so a stop right after start waits for it.
				finished = false;
				recordThread = new Thread(new RecordLoop(this));
				recordThread.start();
				recordThread.setName("RMRecInfo_Thread");
			}
			if (ok)
				state = State.recording;
		}

	}

	/**
	 * Blocks the caller, polling every 10 ms, until the record thread ends. It ends in del, so
	 * start will no longer restart.
	 */
	public void stop() {
		if (state == State.pause || state == State.recording) {
			stopRequested = true;
			while (!finished) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
			state = State.del;
		}
	}

	/**
	 * LL copies the left sample over the right one, and RR copies the right over the left.
	 */
	public enum ChannelMode {
		NONE,
		LL,
		RR
	}

	public enum State {
		stop,
		recording,
		pause,
		del
	}

	public interface Listener {
		void onProgress(long totalFrames);

		void onData(byte[] pcmData, int pcmSize);
	}
}
