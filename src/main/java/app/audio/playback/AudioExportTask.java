/*
 * Renders a project's filtered streams to an audio file in the chosen format and quality on a
 * background thread, and reports progress through ProgressListener. The constructor wraps the
 * streams and filter in a FilterBuffer. start then builds the encoder settings and an
 * EncoderSelector, and adds a resampler with three heap buffers when the target rate is not 44100.
 * A worker thread pulls 1024-frame blocks from the FilterBuffer and either hands them straight to
 * the encoder or routes them through resampleIn, the resampler and pcmBuffer, encoding in
 * 4096-byte slices. The loop ends at the project length or when the FilterBuffer signals
 * onFinished, after which the encoder is closed and the source stopped.
 */
package app.audio.playback;

import android.util.Log;

import app.audio.encode.EncoderConfig;
import app.audio.encode.EncoderSelector;
import app.audio.editor.record.AppPrefs.AudioQuality;
import app.audio.editor.record.AppPrefs.RecordFormat;
import app.audio.editor.record.FilterBuffer;

import com.midatia.core.RMFFResample;
import com.midatia.core.RMFilter;
import com.midatia.core.RMPrjStream;

import java.nio.ByteBuffer;

public class AudioExportTask {
    public AudioQuality quality;
    public RecordFormat format;
    /**
     * Set from the FilterBuffer's onFinished callback and read by the worker loop as one of its
     * two stop conditions.
     */
    public boolean finished = false;
    /**
     * True only when a resampler was created with a nonzero handle; the worker checks it for each
     * block to choose the resampling path.
     */
    public boolean resampling;
    public FilterBuffer decoder;
    public EncoderSelector encoder;
    public RMFFResample resampler;
    public ByteBuffer readBuffer;
    public ByteBuffer resampleIn;
    public ByteBuffer resampleOut;
    /**
     * Collects resampled bytes until at least 4096 are queued for one encode call; like resampleIn
     * and resampleOut it is allocated only when the target rate differs from 44100.
     */
    public ByteBuffer pcmBuffer;
    public String outputPath;


    /**
     * Stores the settings and builds the FilterBuffer only; nothing is decoded or encoded until
     * start is called.
     */
    public AudioExportTask(RMPrjStream[] streams, RMFilter rmFilter, String savePath, RecordFormat recordFormat, AudioQuality audioQuality) {
        format = recordFormat;
        quality = audioQuality;
        outputPath = savePath;

        decoder = new FilterBuffer(rmFilter, streams);
        // Heap buffer of 46080 bytes (its array is read below); one read of 1024 frames at 4 bytes
        // per frame fills 4096 of them.
        readBuffer = ByteBuffer.allocate(1024*45);}

    /**
     * Returns false only when the encoder fails to start; otherwise it returns true at once while
     * the export runs on a new thread, whose end is reported through listener.onFinished.
     */
    public boolean start(ProgressListener listener) {
        EncoderConfig encoderConfig = new EncoderConfig();
        encoderConfig.channels = 2;
        // High quality and any unlisted value give 44100 Hz at 256000, medium gives 32000 at
        // 128000 and low gives 16000 at 64000; every case uses 2 channels.
        if(quality == AudioQuality.high) {
            encoderConfig.sampleRate = 44100;
            encoderConfig.bitRate = 256000;
        } else if(quality == AudioQuality.medium) {
            encoderConfig.sampleRate = 32000;
            encoderConfig.channels = 2;
            encoderConfig.bitRate = 128000;
        } else if(quality == AudioQuality.low) {
            encoderConfig.sampleRate = 16000;
            encoderConfig.bitRate = 64000;
        } else {
            encoderConfig.sampleRate = 44100;
            encoderConfig.bitRate = 256000;
        }
        EncoderSelector encoderSelector = null;
        if(format == RecordFormat.aac) {
            encoderSelector = new EncoderSelector(outputPath, encoderConfig, EncoderConfig.Format.AAC);
        } else if(format == RecordFormat.mp3) {
            encoderSelector = new EncoderSelector(outputPath, encoderConfig, EncoderConfig.Format.MP3);
        } else if(format == RecordFormat.wav) {
            encoderSelector = new EncoderSelector(outputPath, encoderConfig, EncoderConfig.Format.WAV);
        }

        // Audio is read at 44100 Hz, so only medium and low quality build a resampler, here from
        // 44100 stereo to the target rate in 1024-frame blocks.
        if(encoderConfig.sampleRate != 44100) {
            resampler = new RMFFResample(1024, 2, 44100, 1, 2, encoderConfig.sampleRate, 1);
            // Four times the larger of the reported output size and 44100, with a floor of 8192; a
            // reported size of 4096 gives 44100*4 = 176400 bytes for each of the three buffers.
            int resampleOutBufferSize = Math.max(8192, Math.max(resampler.GetOutBufferSize(resampler.handle), 44100) * 4);
            resampleOut = ByteBuffer.allocate(resampleOutBufferSize);
            resampleOut.clear();
            resampleIn = ByteBuffer.allocate(resampleOutBufferSize);
            resampleIn.clear();
            pcmBuffer = ByteBuffer.allocate(resampleOutBufferSize);
            pcmBuffer.clear();
            // A zero handle means the native resampler was not created, so resampling is left
            // false and the worker takes the direct path.
            if( resampler.handle != 0)
                resampling = true;
            else {
                Log.e("Error", "Resample create failed");
            }
        } else {
            resampling = false;
        }

        encoder = encoderSelector;
        // Because the encoder starts first, a failure returns before the FilterBuffer is seeked or
        // started.
        if(!encoderSelector.start())
            return false;

        // Installed before seek and start, so onFinished from this run reaches this task; position
        // updates are ignored.
        decoder.listener = new FilterBuffer.FilterBufferListener() {
            @Override
            public void onFinished(FilterBuffer filterBuffer) {
                finished = true;
            }

            @Override
            public void onPosition(FilterBuffer filterBuffer, long l) {
            }
        };
        decoder.seek(0);
        decoder.start();

        // Expected output length in frames is the source length divided by the filter speed;
        // 441000 frames at speed 2.0 gives 220500.
        final long totalFrame = (long)(decoder.source.totalLength / decoder.filter.speed);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long readFrame = 0;
                do {
                    readBuffer.clear();
                    // Asks for 1024 frames; if the result is zero or less, nothing is encoded on
                    // this pass.
                    int framesRead = decoder.read(readBuffer, 1024);
                    if(framesRead > 0) {
                        if(resampling) {
                            readBuffer.flip();
                            // resampleIn accumulates bytes across reads; the loop below takes 4096
                            // bytes (1024 frames) at a time and keeps any remainder for the next
                            // read.
                            resampleIn.put(readBuffer);
                            while (true) {
                                if(resampleIn.position() < 1024*4) {
                                    break;
                                }

                                resampleOut.clear();
                                int outOffset = 0;
                                // Resamples the first 4096 bytes of resampleIn into the start of
                                // resampleOut; the return value is then used as the output byte
                                // count.
                                int resampled = resampler.resample(resampleIn.array(), resampleIn.arrayOffset(), 1024*4, resampleOut.array(), resampleOut.arrayOffset()+outOffset);
                                outOffset += resampled;

                                resampleOut.position(outOffset);
                                resampleOut.flip();

                                boolean isSuccess = false;
                                // The chunk is appended only if pcmBuffer has room for all of it;
                                // otherwise it is dropped and logged.
                                if(pcmBuffer.remaining() >= resampled) {
                                    pcmBuffer.put(resampleOut);
                                    isSuccess = true;
                                }
                                if (!isSuccess) {
                                    Log.e("Error", "Resample Lost Data");
                                }

                                // Encodes each full 4096-byte slice at the front of pcmBuffer,
                                // then flip, position and compact shift the rest down to index 0.
                                while (pcmBuffer.position() >= 4096) {
                                    encoder.encoder.encode(pcmBuffer.array(), pcmBuffer.arrayOffset(), 4096);
                                    pcmBuffer.flip();
                                    pcmBuffer.position(4096);
                                    pcmBuffer.compact();
                                }
                                // The same shift on resampleIn drops the 4096 bytes just
                                // resampled; 6144 queued bytes leave 2048.
                                resampleIn.flip();
                                resampleIn.position(4096);
                                resampleIn.compact();
                            }
                        } else {
                            // Without resampling, framesRead*4 bytes go to the encoder exactly as
                            // read.
                            encoder.encoder.encode(readBuffer.array(), readBuffer.arrayOffset(), framesRead*4);
                        }
                    }

                    readFrame += framesRead;
                    if(listener != null) {
                        // Progress is the fraction of totalFrame read so far; 110250 of 220500
                        // frames reports 0.5.
                        listener.onProgress((float)readFrame / (float)totalFrame);
                    }
                } while(readFrame < totalFrame && !finished);
                encoder.encoder.close();
                // Ask the source to stop and wait until it has
                decoder.closed = true;
                // Polls every millisecond until the FilterBuffer reports finished; only then is
                // its thread reference cleared and its source stopped.
                while (!decoder.finished) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {}
                }
                decoder.thread = null;
                decoder.stopSource();
                if(listener != null) {
                    listener.onFinished(true, outputPath);
                }
            }
        }).start();

        return true;
    }

    /**
     * onProgress is called from the export thread after each read, and onFinished once after
     * cleanup.
     */
    public interface ProgressListener{
        void onProgress(float progress);
        void onFinished(boolean isSuccess, String filePath);
    }
}
