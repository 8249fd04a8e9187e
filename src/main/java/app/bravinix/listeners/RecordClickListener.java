/*
 * Toggles recording from the record button. In record state it finishes recording. Otherwise, with
 * a project open, it stops any playback, creates a Recorder on a new AAC file in the project
 * directory, starts audio capture, the encoder and a reader thread, and moves the screen into
 * record state. The recorder shares the activity's lock, and its callback is built on the
 * activity. A full screen refresh ends every tap.
 */
package app.bravinix.listeners;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.view.View;

import com.midatia.core.RMEny;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivityOld;

import app.audio.encode.EncoderSelector;
import app.audio.encode.EncoderConfig;

import app.audio.editor.record.RecordLoop;
import app.audio.editor.record.Recorder;

import java.util.UUID;

public class RecordClickListener implements View.OnClickListener {

    public final BraviNixActivityOld activity;

    public RecordClickListener(BraviNixActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Pressing again while recording ends the recording; no new file is made.
        if(activity.playState == BraviNixActivityOld.PlayState.record){
            //録音終了処理
            activity.finishRecording();
        }else{
            //録音開始処理
            if(activity.project != null) {
                //再生中の場合再生を停止する。
                if(activity.playState == BraviNixActivityOld.PlayState.play){
                    //再生停止
                    activity.stopPlayback();
                }
                //録音開始時点の再生位置保持
                activity.saveOffset = activity.project.getHeadCursor();
                //録音ファイル名生成&設定
                String fileName = "REC_"+ UUID.randomUUID().toString()+".aac";
                // The activity keeps only the bare file name, while the recorder gets the full
                // path under the project directory.
                String projectDir = activity.getProjectDir();
                String projectFilePath = projectDir + "/" + fileName;
                activity.filePath = fileName;
                //編集画面の再生ヘッドを非表示にする
                activity.trackView.setShowHeadCursor(false);
                //録音器起動
                activity.recorder = new Recorder(projectFilePath);
                //録音ロックをセット
                activity.recorder.lock = activity.lock;
                //録音器開始
                Recorder recorder = activity.recorder;
                // A paused recorder is simply switched back to recording. A stopped one sets up
                // capture and encoding from scratch.
                Recorder.State state = recorder.state;
                if (state == Recorder.State.pause) {
                    recorder.state = Recorder.State.recording;
                } else if (state == Recorder.State.stop) {
                    int sampleRate = 44100;
                    // 44.1 kHz, stereo, 16-bit PCM from the microphone, matching the
                    // two-channel encoder below.
                    recorder.bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                    // Sized with getMinBufferSize for the same rate, channel mask and encoding, so
                    // the AudioRecord gets the smallest buffer the device reports for that format.
                    recorder.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, recorder.bufferSize);
                    recorder.samples = 0L;
                    EncoderConfig config = new EncoderConfig();
                    config.sampleRate = sampleRate;
                    config.channels = 2;
                    // 256000 bps over two channels is 128 kbps per channel.
                    config.bitRate = 256000;
                    boolean started;
                    // The || short-circuits: if the encoder fails to start, no RMEny is created or
                    // opened. Either failure leaves started false and the recorder state
                    // unchanged.
                    if (!(recorder.encoder = new EncoderSelector(recorder.path, config, EncoderConfig.Format.AAC)).start()
                            || !(recorder.rmeny = new RMEny(recorder.path, 2)).open()) {
                        started = false;
                    } else {
                        // A reader thread is created only when none exists yet; its name is set
                        // after start().
                        if (recorder.thread == null) {
                            recorder.thread = new Thread(new RecordLoop(recorder));
                            recorder.thread.start();
                            recorder.thread.setName("RMRecInfo_Thread");
                        }
                        started = true;
                    }
                    if (started) {
                        recorder.state = Recorder.State.recording;
                    }
                }
                // Only a recorder that started puts the screen in record state; otherwise the head
                // shows again.
                if (recorder.state == Recorder.State.recording) {
                    // The callback is attached only after capture has started, so a failed start
                    // leaves no callback on the recorder.
                    activity.recorder.callback = new OldRecorderCallback(activity);
                    //ステートを録音に
                    activity.playState = BraviNixActivityOld.PlayState.record;
                    //録音中なのでヘッドが動くのでロック
                    activity.trackView.setEnabled(false);
                    activity.trackScrollView.setActionTouch(false);
                    activity.refreshAll();
                } else {
                    // On failure the head cursor hidden earlier is shown again, and the play state
                    // stays unchanged.
                    activity.trackView.setShowHeadCursor(true);
                }
            }
        }

        // Runs on every path, so a successful start refreshes the screen twice.
        activity.refreshAll();
    }

}
