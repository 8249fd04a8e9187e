/*
 * Bound service that hands every client the same OutputBinder, created once in the constructor.
 * The binder builds an AudioTrackPlayer whose source is a RecOutputCallback wired back to the
 * binder. It also sizes bufferLength from the device's output latency. The service's lifecycle
 * overrides only delegate to the base class.
 */
package com.midatia.core.RMService;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.midatia.ezaudiocut_android.EZAudioCutAPP;

import app.audio.callback.RecOutputCallback;
import app.audio.playback.AudioTrackPlayer;


public class RMRecOutputService extends Service
{
    public static final int latencySamples = 0;

    /**
     * Created in the constructor, so each bind returns this one instance together with its engine
     * and handler.
     */
    public OutputBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public RMRecOutputService() {
        this.binder = new OutputBinder();
    }

    @Override
    public IBinder onBind(Intent intent) { return this.binder; }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class OutputBinder extends Binder
    {
        public AudioTrackPlayer audioEngine;
        public int bufferLength = 0;
        public final Handler handler;

        public OutputBinder() {
            // The Handler binds to the Looper of the thread running this constructor, which for a
            // service is the main thread.
            this.handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle bundle;
                    switch (msg.what){
                        case 12:
                            bundle = msg.getData();
                            long samples = bundle.getLong("RecWriteSample");
                            break;
                        case 13:
                            break;
                        case 14:
                            break;
                        default:
                            break;
                    }
                    // Returning false lets the Handler go on to its own handleMessage, which does
                    // nothing for a plain Handler.
                    return false;
                }
            });

            this.audioEngine = new AudioTrackPlayer();
            // The engine must exist before its source is set, and the callback is given this
            // binder rather than the service.
            this.audioEngine.source = new RecOutputCallback(this);

            EZAudioCutAPP app = (EZAudioCutAPP) EZAudioCutAPP.appContext;
            double samplesPerMs = 44.1;
            // Latency in milliseconds times 44.1 samples per millisecond, truncated by the int
            // cast: 20 ms gives 882, and 23 ms gives 1014 (from 1014.3). A latency fallback of 0
            // gives 0. appContext must already be assigned by the application's onCreate, or this
            // call throws a NullPointerException.
            this.bufferLength = (int) (app.getOutputLatencyMs() * samplesPerMs);
        }
    }
}
