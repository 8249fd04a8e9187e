/*
 * Bound recording service that only holds state for its clients. Each bind returns the single
 * RecBinder created in the constructor. The binder carries the recorder, callback and record info,
 * a RecState starting at stop, two sample counters starting at 0 and a LevelMeter. No method here
 * changes those fields, so bound callers set and read them directly.
 */
package com.midatia.core.RMService;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.audio.encode.AudioRecorder;
import app.recorder.LevelMeter;

public class RMRecService extends Service
{
    public final RecBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public RMRecService() {
        this.binder = new RecBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface RecCallback
    {

    }

    /**
     * Three states, and the binder starts in stop.
     */
    public enum RecState {
        stop,
        recording,
        pause,
    }

    /**
     * RecordInfo is a non-static inner class, so an instance needs an RMRecService, as in
     * service.new RecordInfo().
     */
    public class RecordInfo {
        public String filePath;
        public String source;
        public String name;
        public String format;
        public long duration;
    }

    public class RecBinder extends Binder
    {
        public final RMRecService service = RMRecService.this;
        public RecCallback callback;
        public AudioRecorder recorder;
        public RecState state = RecState.stop;
        public RecordInfo info;

        public long elapsedSamples = 0L;
        public long reportedSamples = 0L;

        /**
         * Final and created once per binder, so every client reads the same meter.
         */
        public final LevelMeter levelHolder;

        public RecBinder()
        {
            levelHolder = new LevelMeter();
        }
    }
}
