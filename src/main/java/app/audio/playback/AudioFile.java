/*
 * Decodes the first audio track of a file with MediaExtractor and MediaCodec and serves it as
 * 44100 Hz, 16-bit stereo PCM that callers pull with read. The constructor opens the file, starts
 * the codec, decides whether a resampler is needed and launches a DecodeThread. That thread fills
 * outBuffer and pendingBytes under bufferLock, and read and readPending drain them under the same
 * lock. seekTo holds seekLock, which the decode thread takes around each pass, while it moves the
 * extractor and flushes the codec and buffer. close asks the thread to stop and waits for it
 * before releasing the codec and extractor.
 */
package app.audio.playback;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.midatia.core.RMFFResample;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioFile
{
    /**
     * False when the file is missing, cannot be opened, has no audio track or its decoder cannot
     * be created; true once the decode thread has been started.
     */
    public Boolean valid;
    /**
     * Set when the source rate, encoding or channel count differs from targetFormat; DecodeThread
     * then sends decoded output through resampler.
     */
    public boolean needsResample;
    public File file;

    public FormatInfo sourceFormat;
    public FormatInfo targetFormat;

    public boolean inputDone;
    public boolean outputDone;
    public MediaCodec.BufferInfo bufferInfo;
    /**
     * Bytes written to outBuffer and not yet read; after construction it changes only while
     * bufferLock is held.
     */
    public int pendingBytes;

    public MediaCodec codec;
    public MediaExtractor extractor;
    public MediaFormat format;
    public RMFFResample resampler;
    public ByteBuffer resampleOut;
    public ByteBuffer resampleTemp;
    public ByteBuffer outBuffer;
    /**
     * Guards outBuffer and pendingBytes between the decode thread and readers.
     */
    public Lock bufferLock;
    /**
     * Held by seekTo for the whole seek and by the decode thread around each pass, so a seek never
     * overlaps a dequeue or feed.
     */
    public Lock seekLock;

    public boolean threadRunning;
    /**
     * Raised before seekTo waits for seekLock, so the decode thread's idle and buffer-full waits
     * back off and release that lock.
     */
    public boolean seeking;
    /**
     * Set by close; the decode thread leaves its loop on seeing it, then stops the codec and
     * clears threadRunning.
     */
    public boolean stopRequested;

    public AudioFile(String openPath) {
        inputDone = false;
        outputDone = false;
        pendingBytes = 0;

        bufferLock = new ReentrantLock();
        seekLock = new ReentrantLock();
        threadRunning = false;

        boolean ok = false;

        file = new File(openPath);
        if (file.exists()) {
            extractor = new MediaExtractor();
            try {
                extractor.setDataSource(file.getAbsolutePath());

            } catch (IOException e) {
                e.printStackTrace();
                extractor.release();
                valid = false;
                return;
            }

            int countMediaTracks = extractor.getTrackCount();
            Log.e("RMAudioFile", "轨道数量 = " + countMediaTracks);

            // Use the first audio track
            for (int n = 0; n < countMediaTracks; n++) {
                MediaFormat  trackFormat  = extractor.getTrackFormat(n);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                Log.e("RMAudioFile", n + "编号通道格式 = " + mime);
                if (!mime.startsWith("audio"))  continue;

                format = trackFormat;
                try {
                    // The decoder is created from the track's MIME type, and selecting the track
                    // makes readSampleData return only that track's samples.
                    codec = MediaCodec.createDecoderByType(mime);
                    extractor.selectTrack(n);
                } catch (IOException ex) {
                    valid = false;
                    return;
                }
                break;
            }

            if(codec == null) {
                extractor.release();
                ok = false;
            }
            else {
                // Configured with no surface or crypto, so it produces raw PCM, and started before
                // the decode thread dequeues buffers.
                codec.configure(format, null, null, 0);
                codec.start();

                bufferInfo = new MediaCodec.BufferInfo();

                sourceFormat = new FormatInfo();
                if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE))
                    sourceFormat.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

                if (format.containsKey(MediaFormat.KEY_BIT_RATE))
                    format.getInteger(MediaFormat.KEY_BIT_RATE);

                if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT))
                    sourceFormat.channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                if (format.containsKey(MediaFormat.KEY_PCM_ENCODING))
                    sourceFormat.encoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);

                targetFormat = new FormatInfo();
                // Keys absent from the track format keep the FormatInfo defaults, so a missing
                // encoding counts as 16-bit; a 48000 Hz stereo track or a mono 44100 Hz track both
                // need resampling.
                needsResample = sourceFormat.sampleRate != targetFormat.sampleRate
                        || sourceFormat.encoding != AudioFormat.ENCODING_PCM_16BIT
                        || sourceFormat.channels != targetFormat.channels;

                if(needsResample) {
                    boolean isFloat = sourceFormat.encoding == AudioFormat.ENCODING_PCM_FLOAT;
                    // Float input is passed to the resampler as 3 and every other encoding as 1;
                    // the output is 2 channels at 44100 with format 1.
                    int pcmDataFormat = isFloat ? 3 : 1;
                    resampler =  new RMFFResample(1024, sourceFormat.channels, sourceFormat.sampleRate, pcmDataFormat, 2, 44100, 1);
                    // Both buffers get at least 44100 bytes, or the resampler's reported output
                    // size if that is larger.
                    int maxSize = Math.max(resampler.GetOutBufferSize(resampler.handle), 44100);
                    resampleOut = ByteBuffer.allocate(maxSize);
                    resampleOut.clear();
                    resampleTemp = ByteBuffer.allocate(maxSize);
                    resampleTemp.clear();
                }

                // A 44100-byte buffer holds 11025 frames at 4 bytes each, a quarter second;
                // DecodeThread splits larger outputs into pieces that fit.
                outBuffer = ByteBuffer.allocateDirect(44100);
                outBuffer.clear();

                if(!threadRunning) {
                    stopRequested = false;
                    threadRunning = true;
                    seeking = false;

                    Thread decodeThread = new Thread(new DecodeThread(this));
                    decodeThread.setName("RMAudioFile Thread");
                    decodeThread.start();
                }
                ok =  true;
            }
        } else {
            Log.e("RMAudioFile", "文件不存在");
            ok =  false;
        }

        valid = ok;
    }

    /**
     * Returns at once if no thread runs or a stop is already pending; otherwise it polls every 10
     * ms until the decode thread clears threadRunning, so the codec is released only after that
     * thread has stopped it.
     */
    public void close() {
        if(!threadRunning || stopRequested) {
            return;
        }
        stopRequested = true;
        while (threadRunning) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                Log.d("Sleep failed", "RMAudioFile");
            }
        }
        if (codec != null) {
            try {
                codec.release();
                codec = null;
            } catch(RuntimeException ex) {
                Log.e("Close mediaDecode failed", ex.getLocalizedMessage());
            }
        }

        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        Log.d("RMAudioFile", "Close succeed!\uD83E\uDD14");
    }

    /**
     * Moves up to size bytes from the front of outBuffer and compacts the rest. It takes the same
     * lock as writeToBuffer, so pendingBytes stays consistent.
     */
    public final int readPending(ByteBuffer buffer, int size) {
        bufferLock.lock();
        int count = 0;
        try {
            count = Math.min(size, outBuffer.position());
            outBuffer.flip();
            for(int i = 0; i < count; i++) {
                buffer.put(outBuffer.get());
            }
            outBuffer.compact();
            pendingBytes -= count;
        } finally {
            bufferLock.unlock();
        }

        return count;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Returns readSize frames when that many bytes are pending, the leftover frames once decoding
     * is done, -1 when done with nothing left and 0 while more data is still coming; readSize 1024
     * needs 4096 pending bytes, and 2000 bytes left after the end gives 500 frames.
     */
    public int read(ByteBuffer buffer, int readSize) {
        // The bytes land from position 0 and the position is left after them, so callers flip
        // before reading.
        buffer.clear();
        int bufferSize = readSize * targetFormat.bytesPerFrame;

        int count = 0;
        // Read before pendingBytes: the decoder sets outputDone only after its last write, so a
        // done seen here means the count below is final.
        boolean done = outputDone;
        bufferLock.lock();
        try {
            count = pendingBytes;
        } finally {
            bufferLock.unlock();
        }

        if(done && count == 0) {
            return -1;
        }
        if(bufferSize <= count) {
            count = readPending(buffer, bufferSize);
            return readSize;
        } else if(done && count > 0) {
            readPending(buffer, count);
            return count / targetFormat.bytesPerFrame;
        }
        return 0;
    }

    /**
     * time is a frame position at the target rate and is converted to microseconds, so frame 88200
     * becomes 2000000 µs. The result is the frame of the sync sample the extractor moved to, which
     * may differ from the request, or -1 when time is past the end.
     */
    public long seekTo(long time) {
        seeking = true;
        seekLock.lock();
        try {
            // On this early return the finally block still clears seeking and releases seekLock.
            if (time > getFrameCount()) return -1;
            //== Do Seek ===============================================
            time = time * 1000 * 1000 / targetFormat.sampleRate;
            long startTime = System.currentTimeMillis();
            extractor.seekTo(time, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            Log.e("seekto time ms", String.format("%d", System.currentTimeMillis() - startTime));

            // Both the pending PCM and the codec are emptied, so no audio from before the seek
            // reaches read.
            bufferLock.lock();
            pendingBytes = 0;
            outBuffer.clear();
            bufferLock.unlock();
            codec.flush();
        } finally {
            seeking = false;
            seekLock.unlock();
        }

        // Converts the extractor's new sample time back to frames after both locks are released.
        time = extractor.getSampleTime() * targetFormat.sampleRate / 1000 / 1000;
        return time;
    }

    public long getFrameCount() {
        long result = 0;
        if(valid) {
            // A frame count: KEY_DURATION in µs times the rate, divided
            // by 1000000. For example, 2000000 µs gives 88200.
            result = format.getLong(MediaFormat.KEY_DURATION) * targetFormat.sampleRate / 1000 / 1000;
        }

        return result;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        close();
    }

    /**
     * bytesPerFrame of 4 is 2 channels times 2 bytes, so it counts bytes per stereo frame.
     */
    public class FormatInfo {
        public int sampleRate = 44100;
        public int encoding = AudioFormat.ENCODING_PCM_16BIT;
        public int channels = 2;
        public int bytesPerFrame = 4;
    }
}
