/*
 * Drives a recording kept in a service that this screen both starts and binds: the binder holds
 * the recorder, state, sample counters and level meter, and this activity reads and changes them
 * directly. The record button moves the binder through stop, recording and pause. Each start
 * writes the file's extension, UUID, date label and a recording flag to shared preferences.
 * Stopping stores an audio-list entry, broadcasts "Notice_Insert_RecFile" and clears those
 * preferences. On first focus, a file whose preferences were never cleared is added to the list
 * before a new recording starts by itself. Times are derived from sample counts at 44100 per
 * second.
 */
package com.midatia.ezaudiocut_android.ui.recorder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bigkoo.alertview.AlertView;

import com.midatia.core.RMService.RMRecService;
import com.midatia.core.RMService.RMRecService.RecBinder;
import com.midatia.core.RMService.RMRecService.RecState;
import com.midatia.core.RMService.RMRecService.RecordInfo;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.common.BaseActicity;
import com.optimus.edittextfield.EditTextField;

import app.audio.callback.RecordDataCallback;
import app.audio.encode.AudioRecorder;
import app.audio.encode.EncoderConfig;
import app.data.AudioListDao;
import app.data.AudioListModel;
import app.audio.edit.FileUtils;
import app.audio.edit.PathManager;
import app.audio.edit.PermissionHelper;
import app.audio.playback.AudioFile;
import app.audio.editor.record.AppPrefs;
import app.recorder.LevelMeter;
import app.recorder.ServerRecorderExitListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class ServerRecorderActivity extends BaseActicity {
    /**
     * Message code the handler reacts to; messages with any other what are ignored.
     */
    public static final int ZERO = 0;

    public RMTransportView transportView;
    public RMWavFormView wavFormView;

    public EditTextField fileNameField;
    public TextView formatLabel;
    /**
     * Lock flag toggled by the monitor button and kept across instance-state saves; while true,
     * record and stop are disabled and back is swallowed.
     */
    public Boolean isLocked = false;

    public RMRecService.RecBinder recBinder;
    public AlertView alertDialog;

    /**
     * Cleared on the first focus gain, so the recovery and auto-start in onWindowFocusChanged run
     * at most once per activity instance.
     */
    public boolean autoCheckOnFirstFocus = true;

    /**
     * Handed to the binder in onServiceConnected; the callback class here only keeps a reference
     * to the enclosing activity.
     */
    public RMRecService.RecCallback recListener = new RecorderCallback();

    public class RecorderCallback implements RMRecService.RecCallback {
        public final ServerRecorderActivity activity = ServerRecorderActivity.this;
    }

    /**
     * Built at field initialisation with no explicit looper, so it uses the creating thread's
     * looper; returning false lets the Handler's own handleMessage run afterwards.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ZERO) {
                Bundle data = msg.getData();
                long samplePos = data.getLong("lPos");
                // The sample position travels under "lPos"; for example 88200 samples shows as
                // 00:00:02.000.
                transportView.timeText.setText(formatTime(samplePos));
            }

            return false;
        }
    });

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The IBinder is cast straight to RecBinder, so this connection expects the binder
            // returned by RMRecService.
            ServerRecorderActivity.this.recBinder = (RMRecService.RecBinder) binder;
            if (ServerRecorderActivity.this.recBinder != null) {
                LevelMeter levelMeter = ServerRecorderActivity.this.recBinder.levelHolder;
                ServerRecorderActivity.this.wavFormView.setLevelMeter(levelMeter);
                // Routing the service's callback to this screen and giving the waveform the
                // binder's level meter ties both to the current binding.
                ServerRecorderActivity.this.recBinder.callback = ServerRecorderActivity.this.recListener;
            }
            // With a null binder updateControls falls back to the stopped layout.
            updateControls();
            // Showing elapsedSamples rather than zero keeps the time right when the screen
            // reconnects to a recording already running.
            long samplePos = ServerRecorderActivity.this.recBinder != null
                    ? ServerRecorderActivity.this.recBinder.elapsedSamples
                    : 0;
            ServerRecorderActivity.this.transportView.timeText.setText(formatTime(samplePos));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the binder makes toggleRecording and stopAndSave return early, and the
            // waveform stops reading the meter.
            ServerRecorderActivity.this.recBinder = null;
            ServerRecorderActivity.this.wavFormView.setLevelMeter(null);
        }
    };

    // Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_recorder);

        transportView = findViewById(R.id.sv_transport);
        wavFormView = findViewById(R.id.sv_waveform);
        fileNameField = findViewById(R.id.txt_File_Name);
        // Text and hint stay empty until a recording starts; toggleRecording then fills both with
        // the date label.
        fileNameField.setHint("");
        fileNameField.setText("");

        setTitle(R.string.mnu_display_recorder);
        formatLabel = findViewById(R.id.lbl_format);

        // The label reflects the preferred format at creation; toggleRecording reads the
        // preference again each time it starts a file.
        EncoderConfig.Format format = EncoderConfig.fromRecordFormat(AppPrefs.get().getRecordFormat());

        String strFormat = getString(R.string.str_format) + ": " + EncoderConfig.extensionOf(format).toUpperCase();
        formatLabel.setText(strFormat);

        // Starting as well as binding keeps the service from depending on this binding alone.
        startService(new Intent(this, RMRecService.class));
        bindService(new Intent(this, RMRecService.class),
                ServerRecorderActivity.this.connection, Context.BIND_AUTO_CREATE);
        transportView.recordButton.setOnClickListener(v -> toggleRecording());
        transportView.stopButton.setOnClickListener(v -> {
            // stopAndSave returns early when no binder is connected, but the screen still
            // finishes.
            stopAndSave(this);
            finish();
        });
        transportView.monitorButton.setOnClickListener(v -> {
            // The monitor button serves as the lock toggle; updateControls applies the new state
            // at once.
            isLocked = !isLocked;
            updateControls();
        });
        updateControls();

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recording goes on in the started service; only this screen's binding ends.
        unbindService(connection);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored value reaches the buttons on the next updateControls call, such as the one
        // in onServiceConnected.
        isLocked = savedInstanceState.getBoolean("isLocked", false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isLocked", isLocked);
    }

    // Time formatting
    public final String formatTime(long samples) {
        // Multiplying before dividing keeps millisecond precision, and the long arithmetic avoids
        // overflow; integer division truncates fractions.
        long totalMs = samples * 1000L / 44100L;
        int ms = (int) (totalMs % 1000);
        int sec = (int) (totalMs / 1000) % 60;
        int min = (int) (totalMs / 1000 / 60) % 60;
        int hr = (int) (totalMs / 1000 / 60 / 60);
        return String.format("%02d:%02d:%02d.%03d", hr, min, sec, ms);
    }

    // Actions
    public final void toggleRecording() {
        // Nothing happens without a connected binder or while requestRecordAudio returns false.
        if (this.recBinder == null) {
            return;
        }
        if (!PermissionHelper.requestRecordAudio(this)) {
            return;
        }

        RecBinder recBinder = this.recBinder;
        // Starting from stop resets the counters and meter, then creates a new file named by a
        // random UUID with the preferred format's extension.
        if (recBinder.state == RecState.stop) {
            recBinder.levelHolder.reset();
            recBinder.elapsedSamples = 0;
            recBinder.reportedSamples = 0;
            recBinder.levelHolder.reset();
            recBinder.levelHolder.blockSize = 1152;
            recBinder.levelHolder.channelCount = 2;
            recBinder.levelHolder.resetBlock();

            String filename = UUID.randomUUID().toString();

            EncoderConfig.Format format = EncoderConfig.fromRecordFormat(AppPrefs.get().getRecordFormat());
            String extension = EncoderConfig.extensionOf(format);

            // The path is the record directory, a slash, the UUID, a dot and the extension.
            String filePath = PathManager.getInstance().getRecordDir() + "/" + filename + "." + extension;
            recBinder.recorder = new AudioRecorder(filePath, format, false);
            recBinder.recorder.listener = new RecordDataCallback(recBinder);
            // RecordInfo is an inner class of the service, so it is created through the binder's
            // service instance.
            recBinder.info = recBinder.service.new RecordInfo();
            recBinder.info.filePath = filePath;
            recBinder.info.source = extension.toLowerCase();
            recBinder.info.name = filename;

            // The pattern yields "REC" followed by two-digit year, month, day, hour, minute and
            // second joined by hyphens; this label is the default list name.
            SimpleDateFormat sdf = new SimpleDateFormat("'REC'yy-MM-dd-HH-mm-ss");
            Date curDate = new Date(System.currentTimeMillis());
            recBinder.info.format = sdf.format(curDate);
            recBinder.recorder.start();
            // The binder state becomes recording only after recorder.start() returns.
            recBinder.state = RecState.recording;

            RecordInfo startedInfo = this.recBinder.info;
            if (startedInfo.format.length() > 0) {
                // Showing the label as both text and hint lets the user rename it; stopAndSave
                // reads this field back.
                this.fileNameField.setText(startedInfo.format);
                this.fileNameField.setHint(startedInfo.format);
            }

            RecordInfo recordInfo = this.recBinder.info;
            String name = recordInfo.name;
            String label = recordInfo.format;

            String extensionSource = recordInfo.source;
            // Each commit writes synchronously; the flag is written last, so when isSTRecording is
            // true the three other keys are already stored for the first-focus check.
            SharedPreferences.Editor prefsEditor = AppPrefs.get().prefs.edit();
            prefsEditor.putString("recordingFileExt", extensionSource);
            prefsEditor.commit();

            SharedPreferences.Editor uuidEditor = AppPrefs.get().prefs.edit();
            uuidEditor.putString("recordingFileUUID", name);
            uuidEditor.commit();

            SharedPreferences.Editor markNameEditor = AppPrefs.get().prefs.edit();
            markNameEditor.putString("recordingFileMarkName", label);
            markNameEditor.commit();

            SharedPreferences.Editor recordingFlagEditor = AppPrefs.get().prefs.edit();
            recordingFlagEditor.putBoolean("isSTRecording", true);
            recordingFlagEditor.commit();

        } else if (recBinder.state == RecState.recording) {
            // The binder is marked paused first; the recorder is flagged paused only if its own
            // state is recording.
            recBinder.state = RecState.pause;
            AudioRecorder recorder = recBinder.recorder;
            if (recorder.state == AudioRecorder.State.recording) {
                recorder.paused = true;
                recorder.state = AudioRecorder.State.pause;
            }

        } else if (recBinder.state == RecState.pause) {
            // Resuming calls start() again on the same recorder and file.
            recBinder.state = RecState.recording;
            recBinder.recorder.start();
        }
        // Refreshes the buttons after whichever branch ran.
        updateControls();
    }

    public final void updateControls() {

        // A missing binder is treated as stopped.
        RecState recState = RecState.stop;
        if (recBinder != null) {
            recState = recBinder.state;
        }

        // When stopped only the record button stays visible; in recording it is shown selected, in
        // pause unselected.
        if (recState == RecState.stop) {
            transportView.monitorButton.setVisibility(View.INVISIBLE);
            transportView.stopButton.setVisibility(View.INVISIBLE);
            transportView.recordButton.setSelected(false);
        } else if (recState == RecState.recording) {
            transportView.monitorButton.setVisibility(View.VISIBLE);
            transportView.stopButton.setVisibility(View.VISIBLE);
            transportView.recordButton.setSelected(true);
        } else if (recState == RecState.pause) {
            transportView.monitorButton.setVisibility(View.VISIBLE);
            transportView.stopButton.setVisibility(View.VISIBLE);
            transportView.recordButton.setSelected(false);
        }

        // While locked, record and stop are disabled and the record button is dimmed
        float alpha = isLocked ? 0.3f : 1.0f;
        transportView.stopButton.setEnabled(!isLocked);
        transportView.recordButton.setEnabled(!isLocked);
        transportView.recordButton.setAlpha(alpha);

        // The monitor button's text shows the current lock state.
        int lockTextId = isLocked ? R.string.str_Locked : R.string.str_UnLock;
        transportView.monitorButton.setText(lockTextId);
    }

    @Override
    public void onBackPressed() {
        // While locked, back does nothing at all, not even the confirmation dialog.
        if (isLocked) {
            return;
        }

        // During recording or pause a dialog replaces leaving; with no binder or in stop, back
        // behaves as usual.
        if (this.recBinder != null) {
            RecState recState = this.recBinder.state;
            if (recState == RecState.pause || recState == RecState.recording) {
                // "OK" (choice 0) stops, saves and leaves; cancelling continues recording.
                String[] options = {getString(R.string.message_OK)};
                String title = getString(R.string.str_Go_to);
                String message = getString(R.string.message_Do_you_want_to_out_recording);
                String cancelText = getString(R.string.str_Continue_Recording);
                AlertView.Builder builder = new AlertView.Builder();
                builder.setContext(ServerRecorderActivity.this);
                builder.setStyle(AlertView.Style.Alert);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelText(cancelText);
                builder.setDestructive(options);
                builder.setOnItemClickListener(new ServerRecorderExitListener(this));
                // The dialog is kept in a field; ServerRecorderExitListener receives the chosen
                // option.
                ServerRecorderActivity.this.alertDialog = new AlertView(builder);
                ServerRecorderActivity.this.alertDialog.show();
                return;
            }
        }
        super.onBackPressed();
    }

    // On first focus, save a recording left unfinished by an earlier session, then start a new one
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is cleared before the checks, so if the binder is not yet connected at first
        // focus, neither recovery nor auto-start happens later.
        if (hasFocus && autoCheckOnFirstFocus) {
            autoCheckOnFirstFocus = false;
            if (PermissionHelper.requestRecordAudio(this) && this.recBinder != null && this.recBinder.state == RecState.stop) {
                // A true flag means an earlier start stored its preferences and no save cleared
                // them.
                Boolean wasRecording = AppPrefs.get().prefs.getBoolean("isSTRecording", false);
                if (wasRecording) {
                    String extension = AppPrefs.get().prefs.getString("recordingFileExt", "");
                    String uuid = AppPrefs.get().prefs.getString("recordingFileUUID", "");
                    String filePath = PathManager.getInstance().getRecordDir() + "/" + uuid + "." + extension;
                    File outFile = new File(filePath);
                    // The list name is the stored date label followed by a bracketed "stopped
                    // recording" string resource.
                    String fileName = AppPrefs.get().prefs.getString("recordingFileMarkName", "") + "(" + getString(R.string.str_StopRecorded) + ")";
                    if (outFile.exists()) {
                        long fileSize = FileUtils.getFileLength(filePath);
                        AudioFile audioFile = new AudioFile(filePath);
                        long frames = audioFile.getFrameCount();
                        audioFile.close();
                        // Only files with more than 100 frames are listed; a missing or shorter
                        // file is skipped, but the preferences are still cleared.
                        if (frames > 100) {
                            // For example 441000 frames gives 10000 ms.
                            long realDuration = frames * 1000 / 44100L;

                            AudioListDao audioListDao = new AudioListDao(this);

                            AudioListModel entry = new AudioListModel();
                            entry.uuid = uuid;
                            entry.fileName = fileName;
                            entry.duration = realDuration;
                            entry.fileSize = fileSize;
                            entry.fileType = extension;
                            entry.sourceType = "REC";
                            if (audioListDao.insertAudio(entry)) {
                                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("Notice_Insert_RecFile"));
                            }
                        }

                    }
                    // Clearing regardless of the insert result keeps the same file from being
                    // processed again.
                    clearRecordingPrefs();
                }
                // With the old file handled, a new recording starts from the stopped state.
                toggleRecording();
            }
        }
    }

    /**
     * Resets the four keys that toggleRecording writes; the false flag makes the first-focus check
     * skip recovery.
     */
    public final void clearRecordingPrefs() {
        SharedPreferences.Editor prefsEditor = AppPrefs.get().prefs.edit();
        prefsEditor.putString("recordingFileExt", "");
        prefsEditor.commit();

        SharedPreferences.Editor uuidEditor = AppPrefs.get().prefs.edit();
        uuidEditor.putString("recordingFileUUID", "");
        uuidEditor.commit();

        SharedPreferences.Editor markNameEditor = AppPrefs.get().prefs.edit();
        markNameEditor.putString("recordingFileMarkName", "");
        markNameEditor.commit();

        SharedPreferences.Editor recordingFlagEditor = AppPrefs.get().prefs.edit();
        recordingFlagEditor.putBoolean("isSTRecording", false);
        recordingFlagEditor.commit();
    }

    /**
     * Static and given the activity; called from the stop button before finish.
     */
    public static void stopAndSave(ServerRecorderActivity activity) {
        RMRecService.RecBinder recBinder = activity.recBinder;
        if (recBinder == null) {
            return;
        }

        RecState recState = recBinder.state;
        RecBinder binder = recBinder;
        RecState stopState = RecState.stop;
        if (recState != stopState) {
            binder.state = stopState;
        }

        // The recorder is stopped whatever the previous state was.
        binder.recorder.stop();
        binder.levelHolder.reset();
        // Duration comes from elapsedSamples before it is zeroed; for example 132300 samples gives
        // 3000 ms.
        binder.info.duration = binder.elapsedSamples * 1000 / 44100L;
        binder.elapsedSamples = 0;

        RecBinder currentBinder = activity.recBinder;
        if (currentBinder != null) {
            RecordInfo info = currentBinder.info;

            // Trimmed field text replaces the date label only when it is non-empty and differs; an
            // empty field keeps the label.
            String label = activity.fileNameField.getText().toString().trim();
            if (label.length() > 0 && label.compareTo(info.format) != 0) {
                info.format = label;
            }

            AudioListDao audioListDao = new AudioListDao(activity);

            AudioListModel entry = new AudioListModel();
            String uuid = info.name;
            long fileSize = FileUtils.getFileLength(info.filePath);
            entry.uuid = uuid;
            entry.fileName = info.format;
            entry.duration = info.duration;
            entry.fileSize = fileSize;
            entry.fileType = info.source;
            // Same source type as entries added by the first-focus recovery.
            entry.sourceType = "REC";
            if (audioListDao.insertAudio(entry)) {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("Notice_Insert_RecFile"));
            }
            // Clearing here keeps the next first focus from adding this file again.
            activity.clearRecordingPrefs();
        }

        // With the binder now stopped, this hides the monitor and stop buttons.
        activity.updateControls();
    }


}
