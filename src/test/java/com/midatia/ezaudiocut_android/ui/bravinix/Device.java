package com.midatia.ezaudiocut_android.ui.bravinix;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.SystemClock;

import com.midatia.core.RMEny;
import com.midatia.core.RMWavFileWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The phone's part in the editor's tests: a speaker, a microphone and a media extractor that reads
 * WAV files, all running on the test's clock (44.1 kHz stereo, 16 bit).
 */
public final class Device {
    static final int RATE = 44100;

    /** A tone of the given frames as a WAV file (both channels alike) with its .wfm peaks. */
    static byte[] tone(String path, int frames, int amp) {
        byte[] pcm = new byte[frames * 4];
        for (int i = 0; i < frames; i++) {
            short v = (short) (amp * Math.sin(2 * Math.PI * 440 * i / RATE));
            pcm[4 * i] = pcm[4 * i + 2] = (byte) v;
            pcm[4 * i + 1] = pcm[4 * i + 3] = (byte) (v >> 8);
        }
        RMWavFileWriter wav = new RMWavFileWriter(path, RATE);
        wav.write(wav.handle, pcm, 0, pcm.length);
        wav.close(wav.handle);
        RMEny peaks = new RMEny(path, 2);
        peaks.writePcm(pcm, 0, pcm.length, 2, 2);
        peaks.close();
        return pcm;
    }

    /**
     * The audio output: a track buffer as large as the track asks, drained at 44.1 kHz of the
     * test's clock while playing. A write takes what fits (a blocking one waits for room until the
     * track pauses); the position listener hears each period of frames played.
     */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /** What came out of the speaker, in order. */
        static final ByteArrayOutputStream heard = new ByteArrayOutputStream();

        @RealObject AudioTrack track;
        private final ByteArrayOutputStream queued = new ByteArrayOutputStream();
        private volatile boolean playing;
        private long playedFrames, periodFrames, since, notified;

        @Implementation
        protected int native_write_byte(byte[] data, int off, int size, int format, boolean blocking) {
            int done = 0;
            while (done < size) {
                int n;
                synchronized (this) {
                    drain();
                    n = Math.min(size - done, track.getBufferSizeInFrames() * 4 - queued.size()) & ~3;
                    queued.write(data, off + done, Math.max(n, 0));
                }
                done += Math.max(n, 0);
                if (n > 0) continue;
                if (!blocking || !playing) break;
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return done;
        }

        /** Moves what the clock says was played from the buffer to the listener's ear. */
        private synchronized void drain() {
            if (!playing) return;
            long now = SystemClock.uptimeMillis();
            int frames = (int) Math.min(queued.size() / 4, (now - since) * RATE / 1000);
            if (frames <= 0) return;
            since += frames * 1000L / RATE;
            byte[] all = queued.toByteArray();
            heard.write(all, 0, frames * 4);
            queued.reset();
            queued.write(all, frames * 4, all.length - frames * 4);
            playedFrames += frames;
            for (; periodFrames > 0 && playedFrames - notified >= periodFrames; notified += periodFrames) {
                try {
                    Method post = AudioTrack.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class, int.class, Object.class);
                    post.setAccessible(true);
                    post.invoke(null, new WeakReference<>(track), 4, 0, 0, null);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        @Implementation
        protected int native_set_pos_update_period(int frames) {
            periodFrames = frames;
            return 0;
        }

        @Override
        @Implementation
        protected void play() {
            super.play();
            since = SystemClock.uptimeMillis();
            playing = true;
        }

        @Implementation
        protected void native_pause() {
            drain();
            playing = false;
        }

        @Override
        @Implementation
        protected synchronized void flush() {
            super.flush();
            queued.reset();
            playedFrames = notified = 0;
        }

        @Override
        @Implementation
        protected int getPlaybackHeadPosition() {
            drain();
            return (int) playedFrames;
        }
    }

    /** The microphone: a 440 Hz tone, as many frames as the test lets through. */
    @Implements(AudioRecord.class)
    public static class Mic {
        static final AtomicInteger allowed = new AtomicInteger();
        static final ByteArrayOutputStream heard = new ByteArrayOutputStream();

        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            return 3584;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            return 0;
        }

        @Implementation
        protected int native_read_in_byte_array(byte[] b, int off, int size, boolean blocking) throws Exception {
            int n = Math.min(size / 4, allowed.get());
            if (n == 0) Thread.sleep(1);
            allowed.addAndGet(-n);
            for (int i = 0; i < n; i++) {
                short v = (short) (12000 * Math.sin(2 * Math.PI * 440 * (heard.size() / 4) / RATE));
                byte[] frame = {(byte) v, (byte) (v >> 8), (byte) v, (byte) (v >> 8)};
                System.arraycopy(frame, 0, b, off + 4 * i, 4);
                heard.write(frame, 0, 4);
            }
            return n * 4;
        }
    }

    /** Media files: a WAV file is read as one raw PCM track that can seek. */
    @Implements(MediaExtractor.class)
    public static class Container extends ShadowMediaExtractor {
        @Override
        @Implementation
        protected void setDataSource(String path) {
            try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
                byte[] header = new byte[44];
                if (file.read(header) == 44 && new String(header, 0, 4).equals("RIFF")) {
                    byte[] pcm = new byte[(int) file.length() - 44];
                    file.readFully(pcm);
                    MediaFormat format = MediaFormat.createAudioFormat("audio/raw", RATE, 2);
                    format.setLong(MediaFormat.KEY_DURATION, pcm.length / 4 * 1000000L / RATE);
                    addTrack(DataSource.toDataSource(path), format, pcm);
                }
            } catch (Exception ignored) {
            }
            super.setDataSource(path);
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) throws Exception {
            ((int[]) field("trackSampleReadPositions").get(this))[(int) field("selectedTrackIndex").get(this)] = (int) (timeUs * RATE / 1000000) * 4;
        }

        @Implementation
        protected long getSampleTime() throws Exception {
            return ((int[]) field("trackSampleReadPositions").get(this))[(int) field("selectedTrackIndex").get(this)] / 4 * 1000000L / RATE;
        }

        private static Field field(String name) throws Exception {
            Field f = ShadowMediaExtractor.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }
    }
}
