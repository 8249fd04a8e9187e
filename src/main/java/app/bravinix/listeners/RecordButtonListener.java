/*
 * Toggles recording from one button. With audio permission granted, a click while recording stops
 * it and refreshes the layout. Otherwise, with a project open and the play service bound, it
 * pauses or resets playback and creates an AudioRecorder for a new file in the project directory.
 * It then clears the service's ring buffer, registers a TrackInfo at the head cursor as the sample
 * sink, applies the stored mic gain and switches the service to recording. While recording, the
 * track views are locked.
 */
package app.bravinix.listeners;

import android.view.View;

import com.midatia.core.RMService.RMRecPlayService;
import com.midatia.ezaudiocut_android.EZAudioCutAPP;
import com.midatia.ezaudiocut_android.ui.bravinix.BraviNixActivity;

import app.audio.edit.PermissionHelper;
import app.audio.playback.RingBuffer;
import app.audio.playback.TrackInfo;
import app.audio.editor.record.AppPrefs;
import app.audio.editor.record.ProjectManager;
import app.audio.callback.RecWriteCallback;
import app.audio.encode.AudioRecorder;
import app.audio.encode.EncoderConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 녹음 시작/종료 버튼 클릭 리스너
 */

public class RecordButtonListener implements View.OnClickListener {
  public final BraviNixActivity activity;
  public RecordButtonListener(BraviNixActivity activity) {
    this.activity = activity;
  }
  @Override
  public void onClick(View view) {
    if (!PermissionHelper.requestRecordAudio(activity)) {
      return;
    }
    if (activity.getPlayState() == ProjectManager.PlayState.RECORD) {
      activity.stopRecording();
      activity.refreshLayout();
      activity.refreshAll();
    }
    else {
      // With no project open, only the final refreshAll runs.
      if (activity.project != null) {
        if (activity.getPlayState() == ProjectManager.PlayState.PLAY) {
          activity.pausePlayback();
        }
        // With no bound service, nothing starts; the final refreshAll still runs.
        RMRecPlayService.PlayBinder playBinder = activity.playService;
        if (playBinder != null) {
          // The service's playback is reset, not only paused, before recording starts.
          if (playBinder.getPlayState() == ProjectManager.PlayState.PLAY) {
            playBinder.resetPlayback();
          }
          // Read after the reset. If the service is already recording, recorder setup and the
          // state change are skipped, but the UI updates below still run.
          boolean isRecordingStarted = playBinder.getPlayState() == ProjectManager.PlayState.RECORD;
          if (!isRecordingStarted) {
            // Start of recording
            String uuid = UUID.randomUUID().toString();
            AppPrefs.RecordFormat fmt = AppPrefs.get().getRecordFormat();
            String extension = fmt.label;
            // AAC is used for every format other than wav and mp3, including aac itself.
            EncoderConfig.Format format = EncoderConfig.Format.AAC;
            switch (fmt) {
              case wav -> format = EncoderConfig.Format.WAV;
              case mp3 -> format = EncoderConfig.Format.MP3;
            }
            String destDir = ProjectManager.getInstance().getProjectDir();
            // The file name uses a random UUID, e.g. REC<uuid>.mp3, while the title uses the
            // pattern 'REC'yy-MM-dd-HH-mm-ss. Two recordings in the same second therefore share a
            // title but never a file name.
            String fileName = "REC" + uuid + "." + extension;
            Date now = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("'REC'yy-MM-dd-HH-mm-ss");
            String title = sdf.format(now) + "." + extension;
            String filePath = destDir + "/" + fileName;
            playBinder.recorder = new AudioRecorder(filePath, format, true);
            AudioRecorder.ChannelMode channelMode = playBinder.currentChannelMode();
            AudioRecorder recorder = playBinder.recorder;
            recorder.channelMode = channelMode;
            recorder.listener = new RecWriteCallback(playBinder);
            // Reset the ring buffer
            RingBuffer ring = playBinder.ringBuffer.buffer;
            // Read position, write position and count are zeroed together under the buffer's lock,
            // so code holding that lock never sees a half-reset buffer.
            ring.lock.lock();
            ring.readPos = 0;
            ring.writePos = 0;
            ring.count = 0;
            ring.lock.unlock();
            // The new track starts at the project's head cursor with length 0, and it becomes the
            // service's sample sink.
            long offset = playBinder.currentProject().getHeadCursor();
            TrackInfo temp = new TrackInfo(playBinder.recorder);
            playBinder.sampleSink = temp;
            temp.offset = offset;
            temp.length = 0;
            temp.title = title;
            temp.filePath = filePath;
            // Start recording
            // Convert dB gain to linear gain for AudioRecorder
            AppPrefs prefs = AppPrefs.get();
            float gainDb = prefs.getMicGainDb();
            // Converts dB to a linear amplitude factor, 10^(dB/20): 0 dB gives 1.0, +6 dB about
            // 2.0, and -20 dB gives 0.1.
            float linearGain = (float) Math.pow(10.0, gainDb / 20.0F);
            recorder.gain = linearGain;
            recorder.start();
          }
          // The RECORD state is set and playback started only after recorder.start() has run in
          // the block above.
          if (!isRecordingStarted) {
            playBinder.setPlayState(ProjectManager.PlayState.RECORD);
            playBinder.startPlayback(true);
            // Check if we are using headset
            EZAudioCutAPP application = (EZAudioCutAPP)EZAudioCutAPP.appContext;
            boolean isHeadsetConnected = application.isHeadsetConnected();
            // Mic monitoring only with a headset
            playBinder.micOutEnabled = AppPrefs.get().isMicOutEnabled() && isHeadsetConnected;
          }
          // These UI changes run whenever a service is bound, even if it was already recording.
          activity.trackView.setShowHeadCursor(false);
          activity.timeLineTop.setShowCursor(false);
          activity.setTrackEnabled(false);
          activity.updateDeviceInfo();
          activity.refreshAll();
        }
      }
      // Runs on every non-stop path, so refreshAll is called twice when a service is bound.
      activity.refreshAll();
    }
  }
}
