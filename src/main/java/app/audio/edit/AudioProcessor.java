/*
 * Decodes an audio file and streams its PCM blocks to an RMEny writer, and for sources not at
 * 44100 Hz it also streams them to an AAC encoder that writes a resampled copy. The constructor
 * does all setup and sets ready only when every step succeeds. The start method then runs the
 * decode loop once on a background thread at audio priority, reporting progress and completion
 * through a ProcessCallback. The cancelled flag is shared with that thread and is checked once per
 * block. Cancelling deletes the waveform file and any resampled output.
 */
package app.audio.edit;

import com.midatia.core.RMEny;

import app.audio.playback.AudioFile;
import app.audio.encode.EncoderConfig;
import app.audio.encode.EncoderSelector;

import java.io.File;
import java.nio.ByteBuffer;

public class AudioProcessor {
    /**
     * True only when the constructor reached its end: the source format was read and, when
     * resampling, the encoder started.
     */
    public boolean ready = false;
    public String sourcePath;
    public AudioFile decoder;
    public EncoderSelector encoder;
    public RMEny writer;

    public String resampledPath;
    /**
     * Boxed, so it stays null when the source cannot be read; start refuses to run in that case,
     * so it never reaches onFinished as null.
     */
    public Boolean resampled;
    public String waveformPath;

    /**
     * Polled by the worker loop before each block, so setting it stops processing after the
     * current block at most.
     */
    public Boolean cancelled = false;
    public Boolean running = false;
    /**
     * Fraction of decoded frames over the decoder's frame count, written by the worker thread.
     */
    public float progress;

    public AudioProcessor(String path) {
        sourcePath = path;
        decoder = new AudioFile(path);
        // If the source cannot be read, ready stays false and start refuses to run.
        if (decoder.sourceFormat == null) return;

        AudioFile.FormatInfo sourceFormat = decoder.sourceFormat;

        // sources not at 44.1k are resampled into a 44.1k AAC copy
        if (sourceFormat.sampleRate != 44100) {
            resampled = true;
            resampledPath = path + "_resample44100.aac";
            waveformPath = resampledPath + ".wfm";

            EncoderConfig config = new EncoderConfig();
            config.sampleRate = 44100;
            config.channels = 2;
            config.bitRate = 256000;
            encoder = new EncoderSelector(resampledPath, config, EncoderConfig.Format.AAC);
            // If the encoder fails to start, the constructor returns with ready false and writer
            // left null.
            if (!encoder.start()) return;
            // When resampling, the writer is opened on the resampled path; otherwise it is opened
            // on the source path.
            writer = new RMEny(resampledPath, 2);
        } else {
            resampled = false;
            waveformPath = path + ".wfm";
            writer = new RMEny(path, 2);
        }

        ready = true;
        writer.WriteSampleRate(writer.handle, 44100);
    }

    public Boolean start(final ProcessCallback callback) {
        if (!ready) return false;
        if (running) return false; // is or was running
        new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                android.os.Process.setThreadPriority(
                                        android.os.Process.THREAD_PRIORITY_AUDIO);

                                // The flag is set inside the new thread, so start returns true
                                // before running becomes true.
                                running = true;

                                int samplesPerBlock = 1024; // samples per block
                                int channelCount = decoder.targetFormat.channels;
                                // Total frame count, used only as the denominator for progress.
                                double durationMs = decoder.getFrameCount();
                                // reuse one buffer
                                ByteBuffer buf = ByteBuffer.allocate(11520);
                                int bytesPerSample =
                                        decoder.targetFormat.bytesPerFrame;
                                double sampleSum = 0;
                                float lastProgress = 0;

                                 while (cancelled == false) {
                                    buf.clear();

                                    // Returns the number of frames decoded into buf: negative
                                    // means end of stream, zero means try again.
                                    int read = decoder.read(buf, samplesPerBlock);
                                    if (read < 0) break; // end of stream
                                    if (read == 0) continue; // nothing decoded yet, try again

                                    // Frames times bytes per frame gives the byte count, for
                                    // example 1024 frames of 16-bit stereo (4 bytes each) is 4096
                                    // bytes.
                                    int length = read * bytesPerSample;
                                    // feed encoder
                                    if (encoder != null) {
                                        encoder.encoder.encode(
                                                buf.array(), buf.arrayOffset(), length);
                                    }
                                    // feed writer
                                    writer.writePcm(
                                            buf.array(),
                                            buf.arrayOffset(),
                                            length,
                                            2,
                                            channelCount);

                                    sampleSum += read;
                                    // With 441000 total frames and 1024 frames per block, each
                                    // block adds about 0.00232, so the callback fires on every
                                    // third block, when the gain passes 0.005.
                                    progress = (float) (sampleSum / durationMs);
                                    if (progress - lastProgress > 0.005) {
                                        callback.onProgress(progress);
                                        lastProgress = progress;
                                    }
                                }

                                // cleanup and finish
                                writer.close();
                                if (encoder != null) {
                                    encoder.encoder.close();
                                    // When resampling, the source file is deleted once the encoder
                                    // is closed, so only the AAC copy remains.
                                    new File(sourcePath).delete();
                                }

                                if (cancelled) {
                                    // cleanup wfm file
                                    File f = new File(waveformPath);
                                    f.delete();
                                    if (resampledPath != null) {
                                        f = new File(resampledPath);
                                        if (f.exists()) f.delete();
                                    }
                                }

                                // Runs on the worker thread; success is false when the loop was
                                // cancelled.
                                callback.onFinished(!cancelled, resampled, resampledPath);
                                decoder.close();
                                // The decoder is released here and running is never reset, so a
                                // second start call returns false.
                                decoder = null;
                            }
                        })
                .start();
        return true;
    }
}
