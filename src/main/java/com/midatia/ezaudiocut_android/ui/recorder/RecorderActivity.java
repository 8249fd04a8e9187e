/*
 * Runs the recording screen. On the first window focus it starts a new recording, named from the
 * current time and stored under a fresh UUID in the record directory, in the format chosen in
 * AppPrefs. After that, record toggles between recording and pause, monitor flips a monitoring
 * flag, and stop saves and closes the screen. Saving stops the AudioRecorder, applies any title
 * typed into the title field and inserts a row for the file into the audio list database. state,
 * monitoring and sampleCount are read by updateUi, the time display and the save step, and the
 * level meter is shared with the waveform view.
 */
package com.midatia.ezaudiocut_android.ui.recorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.billing.AppSettings;
import app.audio.encode.AudioRecorder;
import app.audio.encode.EncoderConfig.Format;
import app.data.AudioListDao;
import app.data.AudioListModel;
import app.audio.editor.record.AppPrefs;
import app.audio.editor.record.AppPrefs.RecordFormat;
import app.recorder.LevelMeter;
import app.recorder.RecorderDataListener;
import app.recorder.RecorderExitListener;
import app.audio.edit.FileUtils;
import app.audio.edit.PathManager;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ad.RMBannerAD;
import com.midatia.ezaudiocut_android.ui.common.BaseActicity;
import com.bigkoo.alertview.AlertView;
import com.optimus.edittextfield.EditTextField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

public class RecorderActivity extends BaseActicity {
    /**
     * The exit prompt currently on screen. When it is non-null, the next back press dismisses it
     * instead of building another.
     */
    public AlertView alertDialog;

    /**
     * Cleared on the first focus gain, so the auto-start in onWindowFocusChanged runs at most
     * once.
     */
    public boolean firstFocus = true;
    public long lastPosition = 0;

    public enum RecordState {
        stop,
        recording,
        pause
    }

    /**
     * Details of the current take. startRecording creates it and stopAndSave completes it before
     * writing it to the database.
     */
    public class RecordInfo {
        public long durationMs;
        public String filePath;
        public String format;
        public String title;
        public String uuid;

        public RecordInfo() {
        }
    }

    /**
     * A Handler built with no looper argument binds to the thread that creates the activity.
     * Message 0 refreshes the time text from sampleCount.
     */
    public Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                TextView textView = transportView.timeText;
                // Samples convert at a fixed 44100 per second: 2,690,100 samples give 61,000 ms,
                // shown as 00:01:01.000.
                long totalMs = (sampleCount * 1000) / 44100L;
                int millis = (int) (totalMs % 1000);
                long totalSeconds = totalMs / 1000;
                int seconds = (int) totalSeconds % 60;
                long totalMinutes = totalSeconds / 60;
                int minutes = (int) totalMinutes % 60;
                // Hours are not wrapped, so past 99 they print with more digits.
                textView.setText(String.format("%02d:%02d:%02d.%03d",
                        (int) (totalMinutes / 60), minutes, seconds, millis));
            }
        }
    };
    public AudioRecorder recorder;
    public RecordInfo recordInfo;
    /**
     * Reset to 0 at each start. Both the time display and the saved duration come from it.
     */
    public long sampleCount;
    /**
     * State of the screen. The AudioRecorder keeps its own state field, which the record button
     * changes separately.
     */
    public RecordState state = RecordState.stop;
    /**
     * While TRUE, record and stop are disabled and the back key does nothing.
     */
    public Boolean monitoring = Boolean.FALSE;

    public RMTransportView transportView;

    public EditTextField titleField;

    public RMWavFormView waveformView;
    /**
     * The same object is handed to the waveform view in onCreate, so both read one peak buffer.
     */
    public LevelMeter levelMeter = new LevelMeter();
    /**
     * Lets onWindowFocusChanged begin recording on the first focus.
     */
    public boolean autoStart = true;

    /**
     * Requires startRecording to have run, since recorder and recordInfo are read without null
     * checks. Always returns TRUE, even when the database insert fails.
     */
    public static Boolean stopAndSave(RecorderActivity recorderActivity) {
        RecordState recordState = recorderActivity.state;
        RecordState stop = RecordState.stop;
        if (recordState != stop) {
            recorderActivity.state = stop;
        }
        recorderActivity.recorder.stop();
        // A blank or whitespace-only title keeps the generated REC name.
        String title = recorderActivity.titleField.getText().toString().trim();
        if (title.length() > 0) {
            if (title.compareTo(recorderActivity.recordInfo.title) != 0) {
                recorderActivity.recordInfo.title = title;
            }
        }
        RecordInfo info = recorderActivity.recordInfo;

        // Duration uses the same 44100-per-second rule as the time display.
        info.durationMs = (recorderActivity.sampleCount * 1000) / 44100L;

        AudioListDao dao = new AudioListDao(recorderActivity);
        AudioListModel model = new AudioListModel();
        String uuid = info.uuid;

        long fileSize = FileUtils.getFileLength(info.filePath);
        model.uuid = uuid;
        model.fileName = info.title;
        model.duration = info.durationMs;
        model.fileSize = fileSize;
        model.fileType = info.format;
        // REC marks the row as a recording.
        model.sourceType = "REC";

        // The local broadcast goes out only when the insert succeeds, and LocalBroadcastManager
        // keeps it inside this process.
        if (dao.insertAudio(model)){
            Intent intent = new Intent("Notice_Insert_RecFile");
            LocalBroadcastManager.getInstance(recorderActivity).sendBroadcast(intent);
        }

        return Boolean.TRUE;
    }

    /**
     * A tap outside the focused EditText clears its focus and hides the keyboard. The bounds test
     * is strict, so a tap exactly on an edge counts as outside. The event is passed on afterwards
     * in every case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            boolean outside = false;
            View currentFocus = this.getCurrentFocus();
            if (currentFocus != null && (currentFocus instanceof EditText)) {
                int[] location = {0, 0};
                currentFocus.getLocationOnScreen(location);
                int left = location[0];
                int top = location[1];
                int bottom = currentFocus.getHeight() + top;
                int right = left + currentFocus.getWidth();
                if (!(motionEvent.getRawX() > ((float) left) && motionEvent.getRawX() < ((float) right) && motionEvent.getRawY() > ((float) top) && motionEvent.getRawY() < ((float) bottom))) {
                    outside = true;
                }
            }
            if (outside) {
                currentFocus.clearFocus();
                IBinder windowToken = currentFocus.getWindowToken();
                if (windowToken != null) {
                    ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * INVISIBLE hides the buttons but keeps their layout space, and VISIBLE shows them. While
     * monitoring, stop and record are disabled and record is dimmed to 0.3 alpha.
     */
    public final void updateUi() {
        float recordAlpha = 1.0f;
        if (this.state == RecordState.stop) {
            this.transportView.monitorButton.setVisibility(View.INVISIBLE);
            this.transportView.stopButton.setVisibility(View.INVISIBLE);
            // Record is shown selected only while recording.
            this.transportView.recordButton.setSelected(false);
        } else if (this.state == RecordState.recording) {
            this.transportView.monitorButton.setVisibility(View.VISIBLE);
            this.transportView.stopButton.setVisibility(View.VISIBLE);
            this.transportView.recordButton.setSelected(true);
        } else if (this.state == RecordState.pause) {
            this.transportView.monitorButton.setVisibility(View.VISIBLE);
            this.transportView.stopButton.setVisibility(View.VISIBLE);
            this.transportView.recordButton.setSelected(false);
        }
        if (this.monitoring.booleanValue()) {
            recordAlpha = 0.3f;
        }
        this.transportView.stopButton.setEnabled(!this.monitoring.booleanValue());
        this.transportView.recordButton.setEnabled(!this.monitoring.booleanValue());
        this.transportView.recordButton.setAlpha(recordAlpha);
        // The monitor label switches to its off text while monitoring.
        this.transportView.monitorButton.setText(this.monitoring.booleanValue() ? R.string.rec_monitor_off : R.string.rec_monitor);
    }

    /**
     * Resets the meter and the counter, sets up the recorder and RecordInfo, starts recording and
     * sets state to recording. Callers must call updateUi afterwards.
     */
    public final Boolean startRecording() {
        this.levelMeter.reset();
        this.sampleCount = 0;
        String uuid = UUID.randomUUID().toString();
        RecordFormat recordFormat = AppPrefs.get().getRecordFormat();
        String extension = recordFormat.label;
        Format format = Format.AAC;
        int ordinal = recordFormat.ordinal();
        // The format follows the ordinal of the saved choice: 1 is MP3, 2 is WAV and any other
        // value is AAC.
        if (ordinal != 1) {
            if (ordinal == 2) {
                format = Format.WAV;
            }
        } else {
            format = Format.MP3;
        }
        // The path keeps the label's case, while recordInfo.format stores it in lowercase.
        String filePath = PathManager.getInstance().getRecordDir() + "/" + uuid + "." + extension;
        AudioRecorder audioRecorder = new AudioRecorder(filePath, format, false);
        this.recorder = audioRecorder;
        audioRecorder.listener = new RecorderDataListener(this);
        this.recordInfo = new RecordInfo();
        RecordInfo info = this.recordInfo;
        info.filePath = filePath;
        Objects.requireNonNull(info);
        this.recordInfo.format = extension.toLowerCase();
        this.recordInfo.uuid = uuid;
        Date date = new Date(System.currentTimeMillis());
        // The quoted REC is literal, followed by two-digit year, month, day, hour, minute and
        // second joined by hyphens.
        this.recordInfo.title = new SimpleDateFormat("'REC'yy-MM-dd-HH-mm-ss").format(date);
        Boolean result = Boolean.TRUE;
        this.recorder.start();
        if (this.recordInfo.title.length() > 0) {
            // Text and hint both get the generated name, so the name still shows if the field is
            // cleared.
            this.titleField.setText(this.recordInfo.title);
            this.titleField.setHint(this.recordInfo.title);
        }
        this.state = RecordState.recording;
        return result;
    }

    @Override
    public void onBackPressed() {
        AlertView shownDialog;
        // While monitoring, the back key is ignored completely. While recording or paused, it
        // shows or dismisses the exit prompt. Only in the stop state does it leave the screen.
        if (!this.monitoring.booleanValue()) {
            RecordState recordState = this.state;
            if (recordState == RecordState.pause || recordState == RecordState.recording) {
                AlertView currentDialog = this.alertDialog;
                if (currentDialog != null) {
                    currentDialog.dismiss();
                    this.alertDialog = null;
                    return;
                }
                AlertView.Style style = AlertView.Style.Alert;
                String[] options = {this.getString(R.string.yes)};
                String promptText = this.getString(R.string.rec_exit_prompt);
                String exitText = this.getString(R.string.exit);
                String cancelText = this.getString(R.string.cancel);
                AlertView.Builder builder = new AlertView.Builder();
                builder.setContext(this);
                builder.setStyle(style);
                builder.setTitle(promptText);
                builder.setMessage(exitText);
                builder.setCancelText(cancelText);
                // Yes is the only option and is marked destructive. RecorderExitListener handles
                // the choice.
                builder.setDestructive(options);
                builder.setOnItemClickListener(new RecorderExitListener(this));
                this.alertDialog = new AlertView(builder);
                shownDialog = this.alertDialog;
                shownDialog.show();
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Window features must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);

        // The theme must supply an action bar, or getSupportActionBar returns null and the next
        // line throws.
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(false);
        setContentView(R.layout.activity_recorder);

        RMBannerAD adView = findViewById(R.id.rec_adView);
        if (adView != null) {
            // For a purchase the ad is removed. Otherwise it is loaded only while ads are enabled.
            if (AppSettings.getInstance().purchased){
                adView.removeAd();
            } else if (AppSettings.getInstance().adsEnabled) {
                adView.setupADUnitID("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                adView.loadAd();
            }
        }

        this.transportView = findViewById(R.id.recorder_transportbar);
        this.waveformView = findViewById(R.id.recorder_wavformbar);
        this.titleField = findViewById(R.id.recorder_titletext);
        setTitle(R.string.recorder_title);
        this.titleField.setHint("");
        this.titleField.setText("");

        LevelMeter buffer = this.levelMeter;
        // resetBlock runs after both fields are set, so it sees the new block size and channel
        // count.
        buffer.blockSize = 1152;
        buffer.channelCount = 2;
        buffer.resetBlock();

        // Hands the shared meter to the waveform view, which draws nothing until this call.
        this.waveformView.setLevelMeter(this.levelMeter);
        this.transportView.recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Record cycles the state. From stop it starts a new recording. From recording it
                // pauses, marking the recorder paused only if its own state is recording. From
                // pause it calls start again.
                RecordState recording = RecordState.recording;
                RecordState pause = RecordState.pause;
                if (RecorderActivity.this.state == RecordState.stop) {
                    RecorderActivity.this.startRecording();
                } else {
                    if (RecorderActivity.this.state == recording) {
                        RecorderActivity.this.state = pause;
                        AudioRecorder audioRecorder = RecorderActivity.this.recorder;
                        if (audioRecorder.state == AudioRecorder.State.recording) {
                            audioRecorder.paused = true;
                            audioRecorder.state = AudioRecorder.State.pause;
                        }
                    } else if (RecorderActivity.this.state == pause) {
                        RecorderActivity.this.state = recording;
                        RecorderActivity.this.recorder.start();
                    }
                }
                RecorderActivity.this.updateUi();
            }
        });

        this.transportView.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stopAndSave leaves state at stop, so the onDestroy that follows finish does not
                // save a second time.
                RecorderActivity.stopAndSave(RecorderActivity.this);
                RecorderActivity.this.updateUi();
                RecorderActivity.this.finish();
            }
        });

        this.transportView.monitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecorderActivity recorderActivity = RecorderActivity.this;
                // Only flips the flag. updateUi applies its effects on the buttons.
                recorderActivity.monitoring = Boolean.valueOf(!recorderActivity.monitoring.booleanValue());
                RecorderActivity.this.updateUi();
            }
        });
        // Lays out the buttons for the stop state before anything is recorded.
        updateUi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it gets the same exit prompt and the
            // same monitoring rule.
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the slide animations for the transition as this screen leaves.
        overridePendingTransition(R.anim.anim_slide_out_right, R.anim.anim_slide_in_bottom);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recording still going when the screen goes (e.g. on rotation) is stopped and saved, as
        // the stop button does, so its recorder does not run on in the background.
        if (this.state != RecordState.stop) {
            stopAndSave(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Auto-start happens only on the first focus gain and only when nothing is recording.
            // Later gains, such as after a dialog closes, only clear firstFocus.
            if (this.firstFocus){
                if (this.autoStart && this.state == RecordState.stop) {
                    startRecording();
                    updateUi();
                }
            }
            this.firstFocus = false;
        }
    }
}
