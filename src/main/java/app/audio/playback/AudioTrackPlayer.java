/*
 * Plays 16-bit stereo 44.1 kHz PCM through a streaming AudioTrack, fed by a background thread that
 * pulls frames from a PcmSource. The constructor builds the track, measures how much silence it
 * accepts before it fills, flushes it and starts the feeder in the paused state. play() and
 * pause() are serialized by stateLock and switch the shared idle flag, which the loop polls under
 * the player's monitor. pause() then waits on feedLock until the loop, having seen idle, signals
 * it, and only then flushes the track.
 */
package app.audio.playback;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioTrackPlayer {
    public enum PlayState {
        stop,
        pause,
        play,
    }

    public boolean idle = true;
    public final Lock stateLock = new ReentrantLock();
    public PlayState state = PlayState.stop;
    public final Object pauseLock = new Object();
    public final Object feedLock = new Object();
    public PcmSource source;
    public AudioTrack track;
    public Thread thread;
    /**
     * Notified on every active pass of the render loop, just before each read from the source.
     */
    public Object drainLock = new Object();
    public Runnable renderTask = new Runnable() {
        @Override
        public void run() {
            // Raised to the audio priority so the loop is scheduled ahead of ordinary threads and
            // the track is less likely to run dry.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            while(true) {
                boolean isIdle;
                // idle is read under the player's monitor because play() and pause() write it
                // under the same monitor.
                synchronized (AudioTrackPlayer.this) {
                    isIdle = idle;
                }
                if (isIdle) {
                    synchronized (feedLock) {
                        // Each idle pass notifies feedLock, and this is what releases pause() once
                        // the loop has observed idle.
                        feedLock.notify();
                    }
                    try {
                        Thread.sleep(1);
                    }catch(InterruptedException e){
                        Log.e("sleep failed", e.toString());
                    }
                    continue;
                }
                synchronized (drainLock) {
                    drainLock.notify();
                }

                buffer.clear();
                // Asks for up to 256 frames. The source returns how many it put into buffer, and
                // zero or less means nothing to write, so the loop sleeps 1 ms and retries.
                int read = source.read(AudioTrackPlayer.this, buffer, 256);
                if (read > 0) {
                    // Frames become bytes at 4 per frame (two 16-bit channels), so 256 frames is
                    // 1024 bytes. In stream mode this write blocks until the track takes all of
                    // it, which paces the loop to playback speed.
                    track.write(buffer.array(), buffer.arrayOffset(), read * 4);
                    continue;
                }
                try {
                    Thread.sleep(1);
                }catch(InterruptedException e){
                    Log.e("sleep failed", e.toString());
                }
            }
        }
    };

    public long primedFrames = 0;
    public long playbackHead;
    /**
     * The platform minimum for this format, used as the size of the track, the read buffer and the
     * silence array.
     */
    public int bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
    public ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
    public byte[] silence = new byte[bufferSize];

    public AudioTrackPlayer() {
        for (int i=0; i<bufferSize; i++) {
            silence[i] = 0;
        }
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        AudioFormat format = new AudioFormat.Builder()
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(44100)
                .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                .build();
        track = new AudioTrack.Builder()
                .setAudioAttributes(attributes)
                .setAudioFormat(format)
                .setBufferSizeInBytes(bufferSize)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();

        track.setVolume(1);
        track.flush();

        // 書き込めなくなるまで無音を流し込んでフレーム数を数える
        int frames = 0;
        while(true) {
            int writeFrames = track.write(silence, 0, 512, AudioTrack.WRITE_NON_BLOCKING);
            frames += 512;
            if (writeFrames <= 0) break;
        }

        // The silence written above is discarded by the flush below so real audio starts at the
        // head. Only its count survives, in primedFrames.
        primedFrames = frames;

        track.flush();

        // Asks for a position callback every 512 frames, delivered to a listener that is handed
        // this player.
        track.setPositionNotificationPeriod(512);
        track.setPlaybackPositionUpdateListener(new PlaybackListener(this));
        startFeeder();
    }

    /**
     * idle is set before the thread starts, so the loop begins idle and stays idle until play()
     * clears it.
     */
    public final void startFeeder() {
        // A new thread is created on every call, including each restart from stop.
        thread = new Thread(renderTask);
        idle = true;
        state = PlayState.pause;
        thread.start();
    }

    /**
     * The render loop treats a read result of zero or less as nothing available yet.
     */
    public interface PcmSource {
        public int read(AudioTrackPlayer player, ByteBuffer data, int frames);
        public void seek(long offset);
    }

    /**
     * Discards queued, unplayed data and always returns true.
     */
    public boolean flush() {
        track.flush();
        return true;
    }

    /**
     * Acts only from play and returns true only then. idle is set first so the loop stops
     * writing, the wait confirms it has stopped, and only then does flush drop what is queued.
     * stateLock is held throughout, so play() cannot clear idle during the wait.
     */
    public boolean pause() {
        boolean changed = false;
        stateLock.lock();
        try {
            if (state == PlayState.play) {
                synchronized (this) {
                    changed = true;
                    idle = true;  // true にすると停止
                }
                track.pause();
                // renderループが止まるまで待つ
                synchronized (feedLock) {
                    try {
                        feedLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                track.flush();

                state = PlayState.pause;
            }
        } finally {
            stateLock.unlock();
        }

        return changed;
    }

    public boolean play() {
        stateLock.lock();
        try {
            if (state == PlayState.stop || state == PlayState.pause) {
                if (state == PlayState.stop) {
                    startFeeder();  // 停止状態からの再開時にfeederスレッドを作り直す
                }
                track.setPositionNotificationPeriod(512);
                // Records how many frames the track had already played when playback resumes.
                playbackHead = track.getPlaybackHeadPosition();
                synchronized (this) {
                    // Cleared before track.play() so the loop starts writing as the track starts.
                    // A call made while already playing returns false without changing anything.
                    idle = false;
                }
                track.play();
                state = PlayState.play;
            }
            else
                return false;
        } finally {
            stateLock.unlock();
        }
        return true;
    }

}
