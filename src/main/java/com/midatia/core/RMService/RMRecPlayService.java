/*
 * Bound service whose PlayBinder drives project playback. It builds a FilterBuffer player from the
 * current project's filter and streams, seeks it to the project's head cursor and plays it through
 * an AudioTrackPlayer fed by a PlayBufferCallback on the binder. Play state lives in the
 * ProjectManager singleton, so starting, stopping and resetting here change state that other code
 * reads. Peak levels reach the UI through the binder's handler: message 13 refreshes the
 * activity's total time, and message 14 updates the volume dialog's left and right meters.
 */
package com.midatia.core.RMService;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.midatia.core.RMFilter;
import com.midatia.core.RMPrj;
import com.midatia.core.RMPrjStream;
import com.midatia.ezaudiocut_android.EZAudioCutAPP;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.audio.callback.PeakLevelCallback;
import app.audio.callback.PlayBufferCallback;
import app.audio.callback.PlayerEventCallback;
import app.audio.encode.AudioRecorder;
import app.audio.edit.PeakLevelTracker;
import app.audio.playback.AudioTrackPlayer;
import app.audio.playback.BufferHolder;
import app.audio.playback.TrackInfo;
import app.audio.editor.record.AppPrefs;
import app.audio.editor.record.FilterBuffer;
import app.audio.editor.record.ProjectManager;
import app.bravinix.listeners.VolumeSettingsDialog;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class RMRecPlayService extends Service {
    public interface PlayCallback
    {

    }

    /**
     * Created lazily by startPlayback, then reused by later starts and by syncStreams. It is null
     * before the first start, and is set back to null when a newly built player's source has no
     * length.
     */
    public FilterBuffer player;

    public PlayBinder binder;

    public RMRecPlayService() { this.binder = new PlayBinder(); }

    @Override
    public IBinder onBind(Intent intent) { return this.binder; }

    @Override
    public void onRebind(Intent intent) { super.onRebind(intent); }

    @Override
    public boolean onUnbind(Intent intent) { return super.onUnbind(intent); }

    @Override
    public void onCreate() { super.onCreate(); }

    @Override
    public int onStartCommand(Intent intent, int startFlag, int startId) { return super.onStartCommand(intent, startFlag, startId); }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class PlayBinder extends Binder
    {
        /**
         * Gives binder holders a path back to the owning service and its player field.
         */
        public final RMRecPlayService service = RMRecPlayService.this;
        public PlayCallback callback;
        public AudioTrackPlayer audioEngine;
        public AudioRecorder recorder;
        public TrackInfo sampleSink;

        public final BufferHolder ringBuffer;
        public final ByteBuffer sampleBuffer;
        /**
         * Posts peaks as message 14 under the keys lPcm and rPcm, the same keys sendPcmLevels uses
         * for message 13. The handler field is read when a peak arrives, after the constructor has
         * assigned it.
         */
        public final PeakLevelTracker levelMeter = new PeakLevelTracker(new PeakLevelTracker.PeakListener() {
            @Override
            public void onPeakLevels(short startValue, short endValue) {
                Bundle bundle = new Bundle();
                bundle.putShort("lPcm", startValue);
                bundle.putShort("rPcm", endValue);

                Message message = new Message();
                message.what = 14;
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });

        public PeakLevelTracker peakTracker;
        /**
         * Head cursor captured by each startPlayback, before the player is seeked to it.
         */
        public long playStart;
        public long lastPosition;
        /**
         * playedFrames and lastPosition are reset to 0 on every startPlayback.
         */
        public long playedFrames;
        public int bufferSize;
        public boolean micOutEnabled = false;
        public final Handler handler;

        public boolean playFinished = false;

        public PlayBinder()
        {
            // Both buffers are allocated once per binder with capacity 16384 and never replaced,
            // since the fields are final.
            this.ringBuffer = new BufferHolder(16384);
            this.sampleBuffer = ByteBuffer.allocate(16384);

            // Built on the constructing thread's Looper, the main thread for a service. Messages
            // sent from any thread are therefore handled there, which makes the UI calls in cases
            // 13 and 14 legal.
            this.handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Bundle bundle;
                    switch(msg.what)
                    {
                        case 12: {
                            bundle = msg.getData();
                            long samples = bundle.getLong("RecWriteSample");
                            break;
                        }
                        case 13: {
                            // callback must be a BraviNixActivity.RecPlayCallback; the cast
                            // throws for any other PlayCallback.
                            if(callback != null)
                            {
                                bundle = msg.getData();
                                short lPcm = bundle.getShort("lPcm");
                                short rPcm = bundle.getShort("rPcm");
                                ((BraviNixActivity.RecPlayCallback)callback).activity.updateTotalTime();
                            }
                            break;
                        }
                        case 14: {
                            if(callback != null)
                            {
                                bundle = msg.getData();
                                short lPcm = bundle.getShort("lPcm");
                                short rPcm = bundle.getShort("rPcm");
                                WeakReference<VolumeSettingsDialog> dialogRef = ((BraviNixActivity.RecPlayCallback)callback).activity.infoViewRef;
                                // Each link is checked in turn: the weak dialog reference, the
                                // dialog it holds, then each meter. A closed dialog or a missing
                                // meter drops the update instead of throwing.
                                if(dialogRef != null)
                                {
                                    VolumeSettingsDialog dialog = dialogRef.get();
                                    if(dialog != null)
                                    {
                                        if(dialog.leftMeter != null)
                                            dialog.leftMeter.setPcm(lPcm);
                                        if(dialog.rightMeter != null)
                                            dialog.rightMeter.setPcm(rPcm);
                                    }
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    return false;
                }
            });

            this.audioEngine = new AudioTrackPlayer();
            // The engine plays whatever PlayBufferCallback pulls through this binder.
            this.audioEngine.source = new PlayBufferCallback(this);

            EZAudioCutAPP app = (EZAudioCutAPP) EZAudioCutAPP.appContext;
            double samplesPerMs = 44.1;
            // Same formula as the output service: 20 ms of latency gives (int)(20 × 44.1) = 882,
            // and a latency of 0 gives 0.
            this.bufferSize = (int)(app.getOutputLatencyMs() * samplesPerMs);

            // peakTracker reports through PeakLevelCallback, separately from levelMeter, whose
            // listener posts message 14. resetPlayback clears only peakTracker's counters.
            peakTracker = new PeakLevelTracker(new PeakLevelCallback(this));
        }

        /**
         * Reads the project from the ProjectManager singleton on every call, so the result can
         * change between calls and may be null.
         */
        public final RMPrj currentProject() {
            return ProjectManager.getInstance().getProject();
        }

        /**
         * Simulator off gives NONE. Simulator on with type 1 gives RR, and on with any other type,
         * such as 0 or 2, gives LL.
         */
        public final AudioRecorder.ChannelMode currentChannelMode(){
            boolean simulatorEnabled = AppPrefs.get().isMicSimulatorEnabled();
            int simulatorType = AppPrefs.get().getSimulatorType();

            if (simulatorEnabled) {
                if (simulatorType == 1)
                {
                    return AudioRecorder.ChannelMode.RR;
                }
                else
                {
                    return AudioRecorder.ChannelMode.LL;
                }
            } else {
                return AudioRecorder.ChannelMode.NONE;
            }
        }

        /**
         * Posts message 13 for the handler's Looper thread. resetPlayback sends 0 and 0 here to
         * zero the displayed levels.
         */
        public final void sendPcmLevels(short startValue, short endValue){
            Bundle bundle = new Bundle();
            bundle.putShort("lPcm", startValue);
            bundle.putShort("rPcm", endValue);

            Message message = new Message();
            message.what = 13;
            message.setData(bundle);
            handler.sendMessage(message);
        }

        /**
         * Does nothing without a project, a player, or a stream array. seeking is set before
         * taking the player's readLock, and open runs while holding it.
         */
        public void syncStreams(){
            RMPrj prj = ProjectManager.getInstance().getProject();
            if (prj == null) return;

            if (player != null){
                RMPrjStream[] streams = prj.getStreams();
                FilterBuffer buffer = player;
                if (streams != null) {
                    buffer.seeking = true;
                    buffer.readLock.lock();
                    // Reopens the player on the project's current stream array so the player
                    // reflects edits to the streams. stopPlayback calls this after pausing the
                    // engine.
                    buffer.open(streams);
                    buffer.readLock.unlock();
                }
            }
        }

        public void setPlayState(ProjectManager.PlayState st) {
            // Writes only the shared ProjectManager state and leaves the engine and player
            // untouched.
            ProjectManager.getInstance().state = st;
        }

        public final boolean startPlayback(boolean force) {
            RMPrj project = currentProject();
            // Without force, a null project or one whose length is 1764 or less is refused: length
            // 1764 returns false, while 1765 proceeds. With force the check is skipped, but a null
            // project still returns false on the next check.
            if ((project == null || currentProject().getLength() <= 1764L) && !force) return false;

            RMPrj prj = ProjectManager.getInstance().getProject();
            if (prj == null) return false;
            this.playStart = prj.getHeadCursor();

            playedFrames = 0;
            lastPosition = 0;
            playFinished = false;

            prj = ProjectManager.getInstance().getProject();
            if (prj != null){
                // On the first start, a player is built only when a filter exists and the project
                // has at least one stream. A source whose totalLength is 0 or less is stopped and
                // dropped, leaving player null, yet the engine is still asked to play below.
                if (player == null){
                    RMFilter filter = ProjectManager.getInstance().getFilter();
                    if (filter != null)
                    {
                        RMPrjStream[] streams = prj.getStreams();
                        if (streams != null && streams.length > 0) {
                            player = new FilterBuffer(filter, streams);
                            if (player.source.totalLength > 0) {
                                player.listener = new PlayerEventCallback(this);

                                long seekPos = prj.getHeadCursor();
                                player.seek(seekPos);
                                // Both branches flush the engine after seeking, so the engine does
                                // not continue from data queued before the seek.
                                audioEngine.flush();
                                player.start();
                            } else {
                                player.stopSource();
                                player = null;
                            }
                        }
                    }
                } else {
                    // Later starts reuse the existing player and only seek it to the current head
                    // cursor.
                    long seekPos = prj.getHeadCursor();
                    player.seek(seekPos);
                    audioEngine.flush();
                }
            }

            audioEngine.stateLock.lock();
            // The engine state is read under stateLock, and play is called only when the engine is
            // not already playing, so a repeated start does not call play again. True is returned
            // whenever the project checks pass, even if no player could be built.
            boolean playing = AudioTrackPlayer.PlayState.play == audioEngine.state;
            audioEngine.stateLock.unlock();
            if (!playing)
                audioEngine.play();

            return true;
        }

        public ProjectManager.PlayState getPlayState() {
            return ProjectManager.getInstance().state;
        }

        public void resetPlayback() {
            // Order matters: stop the engine first, then post zero levels and clear peakTracker's
            // frame count and peaks, so the next run's meters start from zero.
            stopPlayback();
            setPlayState(ProjectManager.PlayState.STOP);
            sendPcmLevels((short)0, (short)0);
            peakTracker.frameCount = 0L;
            peakTracker.leftPeak = 0;
            peakTracker.rightPeak = 0;
        }

        public final boolean stopPlayback() {
            // STOP is published before the engine pauses, and the streams are then resynced. The
            // method always returns true.
            ProjectManager.getInstance().state = ProjectManager.PlayState.STOP;
            audioEngine.pause();
            syncStreams();
            return true;
        }
    }
}
