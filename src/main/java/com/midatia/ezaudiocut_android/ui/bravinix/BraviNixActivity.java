/*
 * Hosts an editing screen for one audio project: it takes the shared RMPrj and RMFilter from
 * ProjectManager, binds RMRecPlayService for playback and recording, and draws the project as a
 * scrollable waveform whose peaks come from readWaveform. Horizontal placement rests on zoomScale,
 * the frames per dp, which getVisibleLength derives from the project's page range once the scroll
 * view has a measured width. Tool and transport buttons are wired to listener objects that call
 * back into the public methods here. The play state lives in ProjectManager.getInstance().state,
 * so this screen and the service read the same value. Edits, imports and recordings end with the
 * same sequence: send the save notice, sync streams, restart playback at the head cursor, then
 * post MSG_REFRESH_LAYOUT.
 */
package com.midatia.ezaudiocut_android.ui.bravinix;

import static app.audio.editor.record.ProjectManager.PlayState.PLAY;
import static app.audio.editor.record.ProjectManager.PlayState.RECORD;
import static app.audio.editor.record.ProjectManager.PlayState.STOP;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bigkoo.alertview.AlertView;
import com.kaopiz.kprogresshud.KProgressHUD;

import com.midatia.core.RMChorusFilterInfo;
import com.midatia.core.RMEny;
import com.midatia.core.RMFilter;
import com.midatia.core.RMPrj;
import com.midatia.core.RMPrjStream;
import com.midatia.core.RMReverbFilterInfo;
import com.midatia.core.RMService.RMRecPlayService;
import com.midatia.ezaudiocut_android.EZAudioCutAPP;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ad.RMBannerAD;
import com.midatia.ezaudiocut_android.ui.filter.RMSwitchTitleView;

import g.e.b.a.g.a.AppHelpers;
import app.billing.AppSettings;
import app.audio.encode.AudioExporter;
import app.audio.encode.AudioRecorder;
import app.audio.editor.record.AppPrefs;
import app.audio.editor.record.ProjectManager;
import app.data.ClipListModel;
import app.bravinix.listeners.ClipActionSheetClickListener;
import app.bravinix.listeners.ClipAudioStateReceiver;
import app.bravinix.listeners.NoiseReductionToolListener;
import app.bravinix.listeners.PitchClickListener;
import app.bravinix.listeners.BraviNixFileCallback;
import app.bravinix.listeners.ClipExportHandler;
import app.audio.editor.ui.clip.ClipExportListener;
import app.bravinix.listeners.ClipFileImportTask;
import app.bravinix.listeners.ClipGainDialogClickListener;
import app.bravinix.listeners.TempoClickListener;
import app.bravinix.listeners.FilterClickListener;
import app.bravinix.listeners.ClipRedoClickListener;
import app.bravinix.listeners.ClipUndoClickListener;
import app.bravinix.listeners.DeleteRangeClickListener;
import app.bravinix.listeners.ExportResultCallback;
import app.bravinix.listeners.ExportSettingsDialog;
import app.bravinix.listeners.LoopToggleListener;
import app.bravinix.listeners.PlayStopClickListener;
import app.bravinix.listeners.ExportProgressHandler;
import app.bravinix.listeners.RecordButtonListener;
import app.bravinix.listeners.RewindClickListener;
import app.bravinix.listeners.ExportCancelClickListener;
import app.bravinix.listeners.TimeLineCallback;
import app.bravinix.listeners.TrackScrollListener;
import app.bravinix.listeners.VolumeDialogOpener;
import app.bravinix.listeners.VolumeSettingsDialog;
import app.bravinix.listeners.WaveformDataSource;
import app.dialog.ProgressDialog;
import app.effect.PitchDialog;
import app.audio.edit.AudioProcessor;
import app.audio.edit.FileUtils;
import app.audio.edit.PathManager;
import app.audio.playback.AudioExportTask;
import app.audio.playback.AudioFile;
import app.audio.playback.AudioTrackPlayer;
import app.audio.playback.DeviceNameProvider;
import app.audio.playback.TrackInfo;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Most fields and methods are public so the listener classes built with this activity can read and
 * drive it. project may be null when ProjectManager has none, and many methods guard against that.
 */
public class BraviNixActivity extends ClipBaseActivity {
    public static final int MSG_REFRESH_LAYOUT = 0;
    /**
     * The project shared with ProjectManager and the playback service. It is set once in onCreate
     * and never replaced here.
     */
    public RMPrj project;
    /**
     * Set only when the project reports a filter. It stays null otherwise, so onStart, exportClip
     * and updateEffectSummary must handle the null case.
     */
    public RMFilter filter;

    // Start/track state
    public boolean needsInit = true;
    /**
     * Written to and read from the saved state bundle so it survives recreation. Nothing else in
     * this class reads it.
     */
    public boolean loadAudioOnCreate = false;
    /**
     * Frames of audio per horizontal unit of the track. 11520 only holds until the first measured
     * layout, when getVisibleLength recomputes it from page range and view width.
     */
    public double zoomScale = 11520.0;

    // MARK: - UI Components
    public TextView effectSummaryView;
    /**
     * Shows gain, speed and pitch values that differ from 1, as built by updateEffectSummary.
     * effectSummaryView holds the reverb and chorus text.
     */
    public TextView speedSummaryView;
    public BraviNixTool tool;
    public TrackViewScrollView trackScroll;
    public TrackView trackView;
    public TransportView transport;
    public TimeLineView timeLineTop;
    public TimeLineView timeLineBottom;
    /**
     * Held weakly so this activity does not keep a closed volume dialog alive. updateDeviceInfo
     * writes only while the dialog still exists.
     */
    public WeakReference<VolumeSettingsDialog> infoViewRef;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected. Every method that
     * uses it checks for null first.
     */
    public RMRecPlayService.PlayBinder playService;
    /**
     * Registered in onCreate and unregistered and cleared in onDestroy. The null check there keeps
     * a second unregister from running.
     */
    public BroadcastReceiver receiver;
    public Handler handler;
    public Lock lock = new ReentrantLock();

    public ByteBuffer directBuffer = ByteBuffer.allocate(32768);
    public byte[] pcmByteBuffer = new byte[32768];
    public byte[] readBuffer = new byte[32768];

    /**
     * Dismissed and cleared by onBackPressed, which is the only action Back takes on this screen.
     */
    public AlertView pendingDialog = null;
    public int downloadId = 0;
    public boolean timeLineDragging = false;

    /**
     * Created while the activity is constructed, so messages run on the main thread. MSG_REFRESH_LAYOUT
     * triggers refreshLayout; returning false leaves the message unconsumed.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_LAYOUT) {
                refreshLayout();
            }
            return false;
        }
    });

    /**
     * Given to the play binder in onServiceConnected. The binder keeps it and reaches this screen
     * through it.
     */
    public RMRecPlayService.PlayCallback playListener = new RecPlayCallback();

    /** The playback service's callback; the service and the record writer reach this screen through it. */
    public class RecPlayCallback implements RMRecPlayService.PlayCallback {
        /**
         * Reference to the enclosing activity, for code that holds only the callback.
         */
        public final BraviNixActivity activity = BraviNixActivity.this;

        /**
         * Runs the same scroll as scrollToCursor and then refreshes the layout. It returns early
         * when there is no project, because the position comes from the project's current unit
         * position.
         */
        public Runnable scrollTask = new Runnable() {
            @Override
            public void run() {
                RMPrj prj = project;
                if (prj == null) {
                    return;
                }
                // Frames become dp through zoomScale, then pixels. For example, unit position
                // 44100 at zoomScale 1225 gives 36 dp, which is 72 px at density 2. The track's
                // offsetX is then added so the scroll lands on the track's origin.
                float posx = AppHelpers.dpToPx(BraviNixActivity.this, (float) (prj.getCurUnitPos() / zoomScale));
                trackScroll.scrollTo(Math.round(posx + trackView.offsetX), 0);
                refreshLayout();
            }
        };
    }

    /**
     * Links the screen to the bound service. When it connects, the screen's callback is installed
     * and every view is redrawn, because transport and tool button states depend on the service
     * being present.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            RMRecPlayService.PlayBinder service = (RMRecPlayService.PlayBinder) binder;
            playService = service;
            if (service != null) {
                service.callback = playListener;
            }
            refreshAll();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playService = null;
        }
    };

    /**
     * Static form of setUnitPosition for callers that hold only the activity. It moves the
     * project's current unit position, which is the frame the scroll view's left edge maps to.
     * project must be non-null.
     */
    public static void applyUnitPosition(BraviNixActivity activity, long pos) {
        activity.project.getLength();
        RMPrj prj = activity.project;
        prj.SetCurUnitPos(prj.handle, pos);
    }

    @Override
    public void onStart() {
        // Rebuilds both effect summary lines each time the screen becomes visible, so changes made
        // in effect screens appear on return.
        super.onStart();

        // Reverb summary
        String label = String.format("%s:", getString(R.string.fx_reverb_label));
        String offText = getString(R.string.fx_off);
        RMFilter filter = this.filter;
        String reverbText;
        // Preset "Custom" maps to a fixed string. Any other name is passed with R.string.class to
        // AppHelpers.resourceId to get the resource id. An empty name shows "xxxxx". No filter, or reverb off,
        // shows the off text.
        if (filter != null && filter.reverbEnabled) {
            RMReverbFilterInfo reverb = filter.reverbInfo;
            if (reverb.name.length() > 0) {
                String name = reverb.name;
                // Both branches of the preset lookup go through getResources().getString. A preset
                // name with no matching string resource depends on what AppHelpers.resourceId
                // returns for it.
                reverbText = String.format("%s%s", label, (name.compareTo("Custom") == 0 ? getResources().getString(R.string.fx_reverb_custom) : getResources().getString(AppHelpers.resourceId(reverb.name, R.string.class)) ));
            } else {
                reverbText = String.format("%sxxxxx", label);
            }
        } else {
            reverbText = String.format("%s%s", label, offText);
        }

        // Chorus summary
        String chorusLabel = String.format("%s:", getResources().getString(R.string.fx_chorus_label));
        // Read again from the field because the local copy was used for the reverb branch. The
        // chorus rules match the reverb ones, but the custom preset name here is "CustomPreset".
        filter = this.filter;
        String chorusText;
        if (filter != null && filter.chorusEnabled) {
            RMChorusFilterInfo preset = filter.chorusInfo;
            if (preset.name.length() > 0) {
                String name = preset.name;
                chorusText = String.format("%s%s", chorusLabel, (name.compareTo("CustomPreset") == 0 ? getResources().getString(R.string.fx_chorus_custom) : getResources().getString(AppHelpers.resourceId(preset.name, R.string.class)) ));
            } else {
                chorusText = String.format("%sxxxxx", chorusLabel);
            }
        } else {
            chorusText = String.format("%s%s", chorusLabel, offText);
        }

        // The reverb and chorus parts are joined with a single space into one line.
        label = String.format("%s %s", reverbText, chorusText);
        this.effectSummaryView.setText(label);
        // updateEffectSummary reads filter without a null check; with no filter there is nothing
        // to list.
        if (this.filter != null) {
            updateEffectSummary();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Empty hook that this class never calls.
     */
    public void onAfterCreate() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs once per activity instance, including after a configuration change. It reads the
        // project, builds the views and listeners, binds the service and registers the device
        // receiver.
        super.onCreate(savedInstanceState);

        handler = new Handler();
        Intent intent = getIntent();
        // The launching intent must carry a ClipListModel under "model". Without it the cast gives
        // null and reading fileName throws.
        ClipListModel model = (ClipListModel) intent.getSerializableExtra("model");
        setTitle(model.fileName);

        // Uses reflection to set the platform's cached hardware menu key flag to false, which
        // makes the action bar show its overflow button on devices with a menu key. Any failure is
        // ignored so the screen still opens.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ignored) {
        }

        RMPrj prj = ProjectManager.getInstance().getProject();
        project = prj;
        // The filter is taken only when the project has one. In every other case the filter field
        // stays null.
        if (prj != null && prj.hasFilter()) {
            filter = ProjectManager.getInstance().getFilter();
        }

        setContentView(R.layout.activity_bravinix);
        this.tool = findViewById(R.id.clip_tool_view);

        this.trackScroll = findViewById(R.id.clip_trackscrollview);
        this.trackView = findViewById(R.id.clip_trackview);
        this.transport = findViewById(R.id.clip_transport);
        this.timeLineTop = findViewById(R.id.clip_timeline_top);
        // 0 and 1 select the two orientations TimeLineView supports. The top and bottom rulers
        // share one TimeLineCallback, so a drag on either one reaches the same handler.
        this.timeLineTop.orientation = 0;
        this.timeLineBottom = findViewById(R.id.clip_timeline_bottom);
        this.timeLineBottom.orientation = 1;
        this.effectSummaryView = findViewById(R.id.clip_effect_summary);
        this.speedSummaryView = findViewById(R.id.clip_speed_summary);

        if (this.trackView != null) {
            // The waveform view pulls its peaks through this data source, which is passed this
            // activity, the class that owns readWaveform.
            this.trackView.data = new WaveformDataSource(this, this);
        }

        if (this.trackScroll != null) {
            this.trackScroll.setDelegate(new TrackScrollListener(this));
        }

        TimeLineCallback timeLineCallback = new TimeLineCallback(this);
        if (this.timeLineTop != null) {
            this.timeLineTop.callback = timeLineCallback;
        }
        if (this.timeLineBottom != null) {
            this.timeLineBottom.callback = timeLineCallback;
        }

        // Each tool and transport button gets its own listener instance that holds this activity.
        // updateToolButtons and updateTransportButtons enable, disable or select the same buttons
        // later, so any change to this wiring must be matched there.
        this.tool.toolButton9.setOnClickListener(new ClipActionSheetClickListener(this));
        this.tool.toolButton2.setOnClickListener(new ClipRedoClickListener(this));
        this.tool.toolButton1.setOnClickListener(new ClipUndoClickListener(this));
        this.tool.toolButton3.setOnClickListener(new FilterClickListener(this));
        this.tool.toolButton4.setOnClickListener(new ClipGainDialogClickListener(this));
        this.tool.toolButton5.setOnClickListener(new TempoClickListener(this));
        this.tool.toolButton6.setOnClickListener(new PitchClickListener(this));
        this.tool.toolButton7.setOnClickListener(new NoiseReductionToolListener(this));
        this.tool.toolButton8.setOnClickListener(new DeleteRangeClickListener(this));
        this.transport.stopButton.setOnClickListener(new PlayStopClickListener(this));
        this.transport.rewindButton.setOnClickListener(new RewindClickListener(this));
        this.transport.forwardButton.setOnClickListener(new RecordButtonListener(this));
        this.transport.playButton.setOnClickListener(new LoopToggleListener(this));
        this.transport.recordButton.setOnClickListener(new VolumeDialogOpener(this));

        RMBannerAD adView = findViewById(R.id.adView);
        if (adView != null) {
            adView.setupADUnitID("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            // A purchase removes the banner regardless of the ads flag. Without a purchase, a
            // banner loads only when ads are enabled.
            if (AppSettings.getInstance().purchased) {
                adView.removeAd();
            } else if (AppSettings.getInstance().adsEnabled) {
                adView.loadAd();
            }
        }

        Intent playIntent = new Intent(this, RMRecPlayService.class);
        // BIND_AUTO_CREATE starts the service if needed. The binding lasts until onDestroy, except
        // on configuration changes.
        this.bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        IntentFilter intentFilter = new IntentFilter();
        // Audio output becoming noisy
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // HDMI audio plugged in
        intentFilter.addAction(AudioManager.ACTION_HDMI_AUDIO_PLUG);
        // Headset plugged in
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Three app-defined actions are received along with the system output-route broadcasts.
        // ClipAudioStateReceiver handles all of them.
        intentFilter.addAction("MIC_MONITOR_STATUS_CHANGE");
        intentFilter.addAction("MIC_GAIN_VALUE_CHANGE");
        intentFilter.addAction("MIC_SIMULTOR_STATUS_CHANGE");
        receiver = new ClipAudioStateReceiver(this);
        this.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus comes after layout, so the scroll view has a real width for
        // getVisibleLength to derive zoomScale. needsInit keeps this one-time setup from repeating
        // on later focus changes.
        if (hasFocus && needsInit) {
            this.trackScroll.getMeasuredWidth();
            this.trackScroll.getMeasuredHeight();
            // Recomputes zoomScale from the measured width before refreshLayout and scrollToCursor
            // use it. Without it both would place content with the default 11520 frames per dp.
            this.getVisibleLength();
            this.refreshLayout();
            this.scrollToCursor();
            needsInit = false;
            // A "filePath" extra is loaded 100 ms later, after this first layout pass has
            // finished. This handler replaces the one made in onCreate, so the cursor scroll below
            // is posted to it too.
            String urlFilePath = getIntent().getStringExtra("filePath");
            if (urlFilePath != null) {
                handler = new Handler();
                handler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        loadAudioFile(urlFilePath);
                    }
                }, 100);
            }
            if (handler == null) {
                handler = new Handler();
            }
            // A second cursor scroll one millisecond later runs after layout changes still queued
            // from refreshLayout, since the scroll view's content width may not yet allow the
            // target offset.
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    scrollToCursor();
                }
            }, 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save recording state
        boolean isRecording = (playService != null && getPlayState() == RECORD);
        outState.putBoolean("isRecording", isRecording);
        outState.putBoolean("loadAudioOnCreate", loadAudioOnCreate);
        ProjectManager.getInstance().saveProject().booleanValue();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Get recording state
        boolean isRecording = savedInstanceState.getBoolean("isRecording", false);
        loadAudioOnCreate = savedInstanceState.getBoolean("loadAudioOnCreate", false);

        // Set UI state based on recording state
        if (isRecording) {
            // Hide cursor and disable drag
            trackView.setShowHeadCursor(false);
            timeLineTop.setShowCursor(false);
            setTrackEnabled(false);
        } else {
            trackView.setShowHeadCursor(true);
            timeLineTop.setShowCursor(true);
            setTrackEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The state is read once for Home. The two export items read it again after a possible
        // pause.
        ProjectManager.PlayState playState = getPlayState();

        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving is blocked while recording so the take is not cut off. Playback is
                // paused before finish so audio does not keep running after the screen closes.
                if (playState != RECORD) {
                    if (playState == PLAY) {
                        pausePlayback();
                    }
                    finish();
                } else {
                    showTip(getString(R.string.not_while_recording), null);
                }
                break;
            case R.id.menu_select_all: {
                if (getPlayState() == RECORD) {
                    showTip(getString(R.string.not_while_recording), null);
                } else {
                    if (getPlayState() == PLAY) {
                        pausePlayback();
                        refreshAll();
                    }
                    // Whole-project export needs more than 22050 frames, half a second at the
                    // 44100 frames per second exportClip uses for durations.
                    if (!hasAudioOverHalfSecond()) {
                        showTip(getString(R.string.export_too_short), null);
                    } else {
                        exportClip(false);
                    }
                }
                break;
            }
            case R.id.menu_export_range: {
                if (getPlayState() == RECORD) {
                    showTip(getString(R.string.not_while_recording), null);
                } else {
                    if (getPlayState() == PLAY) {
                        pausePlayback();
                        refreshAll();
                    }
                    // Range export needs both a project over 22050 frames and a selection over
                    // 22050 frames. For example, a selection from 10000 to 30000 spans 20000
                    // frames and gets the too-short tip.
                    if (hasAudioOverHalfSecond() && project.getSelEnd() - project.getSelBegin() > 22050) {
                        exportClip(true);
                    } else {
                        showTip(getString(R.string.export_range_too_short), null);
                    }
                }
                break;
            }
        }

        // The superclass is called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds a new MenuInflater instead of using getMenuInflater. The resulting menu is the
        // same.
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.bravinix_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Remove UI handler
        uiHandler.removeCallbacksAndMessages(null);

        // Unregister receiver
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        // On a configuration change the system ends this binding only after the rebuilt screen has
        // bound the running service, so its recording or playback goes on; otherwise the binding
        // ends with the screen.
        if (!isChangingConfigurations()) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass is never called, so Back never closes the screen by itself. It only runs
        // a pending dialog, once.
        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }
    }

    /**
     * Swaps the project's active object for the audio file at path, then follows the shared
     * post-edit sequence. Returns without doing anything when there is no project.
     */
    public final void replaceActiveObjectWithFile(String path) {
        RMPrj prj = this.project;
        if (prj == null) {
            return;
        }
        // The literal arguments are passed through to the project call unchanged.
        prj.ReplaceActObjWithFile(prj.handle, path, "AudioNR", 41);
        sendSaveChangeNotice();
        Message msg = new Message();
        msg.what = MSG_REFRESH_LAYOUT;
        // The service syncs its streams before syncPlayCursor restarts playback, so a running play
        // resumes on the new audio at the same head cursor.
        closePlayer();
        syncPlayCursor();
        uiHandler.sendMessage(msg);
    }

    public final void stopPlayback() {
        RMRecPlayService.PlayBinder service = playService;
        if (service == null) {
            return;
        }
        // Sets the shared state to STOP and tells the service the same value, so every reader
        // agrees. The engine is paused and not closed.
        ProjectManager.PlayState state = ProjectManager.getInstance().state = STOP;
        service.audioEngine.pause();
        service.setPlayState(state);
    }

    public final void syncPlayCursor() {
        if (playService == null) {
            return;
        }
        // Does something only while playing. It stops playback, writes this project's head cursor
        // into the service's current project, and starts again, so playback picks up edits from
        // the unchanged position.
        if (getPlayState() == PLAY) {
            long cursor = getCursorPosition();
            RMRecPlayService.PlayBinder service = playService;
            service.stopPlayback();
            RMPrj prj = service.currentProject();
            prj.SetHeadCursor(prj.handle, cursor);
            service.startPlayback(false);
        }
    }

    public final void sendSaveChangeNotice() {
        // Sends a local broadcast, seen only by receivers inside this app, telling them the clip
        // has unsaved changes.
        Intent intent = new Intent("Notice_Clip_Save_change");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // Fills out with 8-byte peak entries for count pixels from startFrame; returns the number of entries filled
    public final int readWaveform(byte[] out, long startFrame, int count, float scale, long range) {
        // step is the frames per output entry. For range 115200 and scale 100 it is 1152 frames.
        // The first count*8 bytes of out are zeroed first, so entries with no peak data stay zero.
        float rangeF = range;
        double step = rangeF / scale;
        long total = count;
        int streamIndex = 0;
        for (int i = 0; i < count * 8; i++) {
            out[i] = 0;
        }
        RMPrjStream[] streams = project.getStreams();
        long length = project.getLength();
        if (streams != null && streams.length != 0) {
            long skip = startFrame;
            int filled = 0;
            long passed = 0L;
            long covered = 0L;
            long remaining = total;
            // Walks the streams in project order. passed adds up the lengths of streams that end
            // before startFrame. The stream that holds startFrame has its begin moved forward by
            // the frames left to skip, and later streams are read from their own begin.
            for (; streamIndex < streams.length; streamIndex++) {
                RMPrjStream stream = streams[streamIndex];
                long endPos = stream.endPos;
                long beginPos = stream.beginPos;
                // A stream whose whole length fits inside the frames still to skip adds to passed
                // and is skipped. For example, with startFrame 5000 and a first stream of 4000
                // frames, passed becomes 4000 and the next stream starts 1000 frames in.
                if (endPos - beginPos + passed <= skip) {
                    passed = endPos - beginPos + passed;
                } else {
                    if (skip > 0L) {
                        beginPos = skip - passed + beginPos;
                        skip = 0L;
                    }
                    if (beginPos >= endPos) {
                        // A begin at or past the stream's end means nothing is left to draw, and 0
                        // is returned even if earlier entries were filled.
                        return 0;
                    }
                    // covered counts frames from startFrame to this stream's end. needed is that
                    // span in entries, rounded up. For example, 10000 covered frames at scale 100
                    // over range 115200 give 8.68, so 9 entries. min is the entries this stream
                    // adds, capped by what is still wanted.
                    covered = endPos - beginPos + covered;
                    float scaled = covered * scale;
                    long needed = (int) (scaled / rangeF);
                    if (scaled % rangeF != 0.0F) {
                        needed += 1L;
                    }
                    long filledSoFar = filled;
                    long min = Math.min(needed - filledSoFar, remaining);
                    if (min > 0L) {
                        // A stream with a usable file path has its peaks read from a side file of
                        // the same name plus ".wfm". If that file is missing or will not open, the
                        // entries filled so far are returned.
                        if (stream.filePath.length() > 3) {
                            String wfmPath = stream.filePath + ".wfm";
                            if (!new File(wfmPath).exists()) {
                                return filled;
                            }
                            RMEny eny = new RMEny(wfmPath, 1);
                            if (!eny.isOpen()) {
                                return filled;
                            }
                            // readPeaks may return fewer entries than asked. Only the returned
                            // count is copied, at byte offset filled*8.
                            min = eny.readPeaks(readBuffer, (int) min, beginPos, step);
                            int offset = filled * 8;
                            for (int i = 0; i < 8L * min; i++) {
                                out[offset + i] = readBuffer[i];
                            }
                            eny.close();
                        } else if ((filledSoFar + min) * step + startFrame > length) {
                            return (int) (Math.min(min, (int) ((length - startFrame - filled * step) / step + 1.0)) + filledSoFar);
                        }
                        filled = (int) (filledSoFar + min);
                        remaining -= min;
                    }
                    // Stops once count entries are filled, so later streams are not opened.
                    if (filled >= total) {
                        return filled;
                    }
                }
            }
            return filled;
        }
        return 0;
    }

    /**
     * Moves the project's current unit position, the frame at the view's left edge. The value is
     * not clamped here.
     */
    public final void setUnitPosition(long pos) {
        project.getLength();
        project.SetCurUnitPos(project.handle, pos);
    }

    public final void setHeadCursorPosition(long pos) {
        // Clamps to [0, length]. For a 1000-frame project, -5 becomes 0 and 1500 becomes 1000.
        long max = Math.max(0L, Math.min(project.getLength(), pos));
        project.SetHeadCursor(project.handle, max);
    }

    /**
     * Returns the project's page range in frames and, once the scroll view has a width, resets
     * zoomScale to page range divided by width in dp. For example, 441000 frames over 360 dp gives
     * 1225 frames per dp. Everything is redrawn only when the scale changes by more than 1e-5,
     * which keeps repeated calls from redrawing in a loop.
     */
    public final long getVisibleLength() {
        RMPrj prj = this.project;
        if (prj != null) {
            long total = prj.getPageRange();

            int scrollWidth = this.trackScroll.getWidth();
            if (scrollWidth > 0) {
                double scale = ((float)total) / AppHelpers.pxToDp(this, scrollWidth);
                if (Math.abs(this.zoomScale - scale) > 0.00001) {
                    this.zoomScale = scale;
                    refreshAll();
                }
            }
            return total;
        }

        return 0;
    }

    public final long getCursorPosition() {
        return this.project.getHeadCursor();
    }

    /**
     * Redraws the rulers and track and refreshes the time labels and button states without a new
     * layout pass. refreshLayout also requests layout.
     */
    public final void refreshAll() {
        this.timeLineTop.invalidate();
        this.timeLineBottom.invalidate();
        this.trackView.invalidate();

        if (project != null) {
            updateCursorTime(this.project.getHeadCursor());
        }
        updateTotalTime();
        updateToolButtons();
        updateTransportButtons();
    }

    public final void updateCursorTime(long frames) {
        // A negative position is shown as zero. The label is not updated while recording.
        if (frames < 0) {
            frames = 0;
        }

        // Set label text directly
        if (getPlayState() != RECORD) {
            String timeString = AppHelpers.formatFrames(frames, false, true, true);
            // The head cursor time is written into totalTimeText, and updateTotalTime writes the
            // length into currentTimeText. Both must change together if the labels are swapped.
            this.transport.totalTimeText.setText(timeString);
        }
    }

    public final void updateTotalTime() {
        if (this.project == null) {
            return;
        }
        long totalFrames = this.project.getLength();

        // If recording, update duration
        if (getPlayState() == RECORD) {
            long addFrames = 0;
            RMRecPlayService.PlayBinder service = playService;
            if (service != null) {
                TrackInfo sink = service.sampleSink;
                if (sink != null) {
                    addFrames = sink.length;
                }
            }
            totalFrames += addFrames;
        }

        String timeString = AppHelpers.formatFrames(totalFrames, false, true, true);
        this.transport.currentTimeText.setText(timeString);
    }

    public String formatFloat(float value) {
        // Two decimals, following the default locale's number format.
        return String.format("%.02f", value);
    }

    /**
     * Builds a space-separated line holding only the values that differ from 1 beyond a small
     * tolerance. The filter must be non-null.
     */
    public final void updateEffectSummary() {
        String volumeText = "";
        if (Math.abs(this.filter.volume-1) > 0.0001) {
            volumeText = String.format("%s",
                    String.format("%s:%s", getResources().getString(R.string.fx_main_gain_label),
                            formatFloat(this.filter.volume)));
        }

        String volumeTempoText = volumeText;
        if (Math.abs(this.filter.speed - 1.0f) > 0.00001) {
            // The speed value is shown under the fx_gain_change_label string.
            volumeTempoText  = String.format("%s %s", volumeTempoText, String.format("%s:%s", getResources().getString(R.string.fx_gain_change_label),
                    formatFloat(this.filter.speed)));
        }

        String summary = volumeTempoText;
        float pitchRatio = this.filter.pitch;
        if (Math.abs(pitchRatio - 1.0) > 0.000001) {
            String name = getResources().getString(R.string.fx_pitch_label);
            // The ratio is turned into semitones and rounded, which gives the note name in
            // brackets. A ratio above 1 gets an explicit plus sign, so 1.5 shows as "+1.50(...)"
            // and 0.8 as "0.80(...)".
            int semitones = Math.round(PitchDialog.ratioToSemitones(pitchRatio));
            String pitch = PitchDialog.semitoneName(semitones);
            if (pitchRatio > 1.0) {
                summary = String.format("%s %s", summary, String.format("%s:+%.02f(%s) ", name, pitchRatio, pitch));
            } else {
                summary = String.format("%s %s", summary, String.format("%s:%.02f(%s) ", name, pitchRatio, pitch));
            }
        }
        this.speedSummaryView.setText(summary);
    }

    /**
     * Like refreshAll but also requests layout and resets the track width. It is the target of
     * MSG_REFRESH_LAYOUT.
     */
    public final void refreshLayout() {
        this.trackScroll.requestLayout();
        this.trackView.invalidate();
        this.timeLineTop.invalidate();
        this.timeLineBottom.invalidate();

        // Track width stays fixed; zoomScale sets the visible resolution
        ViewGroup.LayoutParams layoutParams = this.trackView.getLayoutParams();
        // 9600 is in pixels. Any pixel count that fits this width can be scrolled to with
        // scrollTo.
        layoutParams.width = 9600;
        this.trackView.setLayoutParams(layoutParams);

        if (project != null) {
            updateCursorTime(this.project.getHeadCursor());
        }
        updateTotalTime();
        updateToolButtons();
        updateTransportButtons();
    }

    public final void updateToolButtons() {
        if (this.project == null) {
            return;
        }
        // Tool buttons are disabled while recording
        if (getPlayState() == RECORD) {
            this.tool.toolButton1.setEnabled(false);
            this.tool.toolButton2.setEnabled(false);
            this.tool.toolButton3.setEnabled(false);
            this.tool.toolButton7.setEnabled(false);
            this.tool.toolButton8.setEnabled(false);
            this.tool.toolButton9.setEnabled(false);
        } else {
            // Undo and redo follow the project's own history, where a nonzero result means the
            // step is available.
            this.tool.toolButton1.setEnabled(this.project.CanUndo(project.handle) != 0);
            this.tool.toolButton2.setEnabled(this.project.CanRedo(project.handle) != 0);
            this.tool.toolButton3.setEnabled(true);
            this.tool.toolButton7.setEnabled(this.canEditAudio());
            this.tool.toolButton8.setEnabled(this.hasEditedRange());
            this.tool.toolButton9.setEnabled(true);
        }
    }

    /**
     * Uses the same frames-to-pixels mapping as RecPlayCallback's scroll task but does not refresh
     * the layout. project must be non-null.
     */
    public final void scrollToCursor() {
        float posx = AppHelpers.dpToPx(this, (float) (project.getCurUnitPos() / this.zoomScale));
        this.trackScroll.scrollTo(Math.round(posx + trackView.offsetX), 0);
    }

    /**
     * Zooms by scale around the middle of the current page. The new frames per dp is the old page
     * range divided by scale, then divided by the width in dp, and it is clamped to at least 144
     * and at most project length over width.
     */
    public final void applyZoom(float scale) {
        long range = getVisibleLength();
        Log.e("Get Range", String.format("%d", range));
        float width = AppHelpers.pxToDp(this, trackScroll.getWidth());
        long length = this.project.getLength();
        // For example, range 441000, scale 2 and width 360 dp give 220500 / 360 = 612.5 frames per
        // dp. With an 882000-frame project the upper limit is 2450, so 612.5 stays.
        double newScale = (long) (range / scale) / width;
        float maxScale = length / width;
        double limit = 144.0;
        // Below 144 the lower limit is taken without the upper limit being checked, so a project
        // shorter than 144 frames per dp of width still zooms to 144.
        if (!(newScale < 144.0)) {
            limit = maxScale;
            if (newScale > limit) {
                newScale = limit;
            }
        } else {
            newScale = limit;
        }
        long pageRange = (long) (width * newScale);
        zoomScale = newScale;
        long curPos = this.project.getCurUnitPos();
        // The new begin puts the old page's middle at the new page's middle. In the example the
        // old middle is current position + 220500, and the new half page is 110250, so begin moves
        // 110250 frames forward.
        long begin = (long) (range / 2L + curPos - pageRange * 0.5);
        setUnitPosition(begin);
        project.SetPageRange(project.handle, pageRange);
        Log.e("Scale",
                String.format("begin = %d range = %d, scale=%f", begin, pageRange, scale));
        trackScroll.requestLayout();
        // The scroll offset is recomputed from the new begin and scale so the content stays under
        // the same screen spot after the zoom.
        int posx = (int) AppHelpers.dpToPx(this, (float) begin / (float) newScale);
        ViewGroup.LayoutParams layoutParams = this.trackView.getLayoutParams();
        layoutParams.width = 9600;
        this.trackView.setLayoutParams(layoutParams);
        trackScroll.scrollTo(posx + (int) this.trackView.offsetX, 0);
        refreshAll();
    }

    public final boolean hasAudioOverHalfSecond() {
        if (this.project == null) {
            return false;
        }
        // 22050 frames is half a second at 44100 frames per second. Shorter projects cannot be
        // exported, and rewind and play stay disabled for them.
        return (this.project.getLength() > 22050);
    }

    public final boolean canEditAudio() {
        // True only when neither playing nor recording and the project is over 22050 frames.
        return ((getPlayState() == PLAY || getPlayState() == RECORD) || !hasAudioOverHalfSecond()) ? false : true;
    }

    /**
     * True when the project has frames and a non-empty selection, which is the rule for enabling
     * toolButton8.
     */
    public final boolean hasEditedRange() {
        if (this.project == null) {
            return false;
        }
        long total = this.project.getLength();
        boolean selectedRange;
        if (this.project == null) {
            selectedRange = false;
        } else if (this.project.getSelBegin() == this.project.getSelEnd()) {
            selectedRange = false;
        } else {
            selectedRange = true;
        }
        return selectedRange && total > 0;
    }

    public boolean hasLongSelection() {
        if (this.project == null) {
            return false;
        }
        // Uses the same 22050-frame threshold as range export. It picks the loop icon for the
        // selection over the one for the whole project.
        return this.project.getSelEnd() - this.project.getSelBegin() > 22050;
    }

    public final void updateTransportButtons() {
        // Each state sets enabled and selected for the same three buttons, so a switch between
        // states never leaves a stale highlight. forwardButton is selected only while recording
        // and stopButton only while playing.
        if (getPlayState() == STOP) {
            // Normal state
            setButtonEnabled(this.transport.forwardButton, true);
            setButtonEnabled(this.transport.rewindButton, hasAudioOverHalfSecond());
            setButtonEnabled(this.transport.stopButton, hasAudioOverHalfSecond());
            this.transport.stopButton.setSelected(false);
            this.transport.forwardButton.setSelected(false);
        } else if (getPlayState() == PLAY) {
            // Play state
            setButtonEnabled(this.transport.forwardButton, true);
            setButtonEnabled(this.transport.rewindButton, true);
            setButtonEnabled(this.transport.stopButton, true);
            this.transport.stopButton.setSelected(true);
            this.transport.forwardButton.setSelected(false);
        } else if (getPlayState() == RECORD) {
            // Record state
            setButtonEnabled(this.transport.forwardButton, true);
            setButtonEnabled(this.transport.rewindButton, true);
            setButtonEnabled(this.transport.stopButton, false);
            this.transport.stopButton.setSelected(false);
            this.transport.forwardButton.setSelected(true);
        }

        // Loop button
        int playIcon = R.drawable.transport_loop_off;
        // The loop preference picks between off, whole project and selection. The selection icon
        // needs a selection over 22050 frames.
        if (AppPrefs.get().isPrjLoopPlay()) {
            if (hasLongSelection()) {
                playIcon = R.drawable.transport_loop_selection;
            } else {
                playIcon = R.drawable.transport_loop_all;
            }
        }

        this.transport.playButton.setImageResource(playIcon);
    }

    /**
     * Asks the service to resync its streams with the project after an edit. It does nothing
     * without both a project and a bound service.
     */
    public final void closePlayer() {
        if (project == null) {
            return;
        }
        RMRecPlayService.PlayBinder service = playService;
        if (service == null) {
            return;
        }
        service.syncStreams();
    }

    /**
     * Shows a HUD with the message and title that dismisses itself after 1800 ms. Each call makes
     * a new handler, so earlier tips still close on their own timers.
     */
    public final void showTip(String message, String title) {
        final ImageView imageView = new ImageView(this);
        final KProgressHUD tipDialog = new KProgressHUD(this);
        tipDialog.setCustomView(imageView);
        tipDialog.setLabel(message);
        tipDialog.setDetailsLabel(title);
        tipDialog.show();

        delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1800);
    }

    public Handler delayHandler = null;

    public final void setButtonEnabled(ImageButton button, boolean enabled) {
        // Disabled buttons are drawn at half opacity so their state is visible as well as
        // enforced.
        float alpha = enabled ? 1.0f : 0.5f;
        button.setEnabled(enabled);
        button.setAlpha(alpha);
    }

    public final void setTrackEnabled(boolean enabled) {
        trackView.setEnabled(enabled);
        // Turns off both the track's input and the scroll view's touch handling. Recording uses
        // this to stop cursor drags.
        trackScroll.setActionTouch(enabled);
    }

    /**
     * Fills the open volume dialog with the routed input and output device names, then zeroes both
     * level meters and refreshes its mic switch. With no service or no routed device, the name
     * part is empty but the label is still written.
     */
    public final void updateDeviceInfo() {
        WeakReference<VolumeSettingsDialog> infoViewRef = this.infoViewRef;
        if (infoViewRef != null) {
            VolumeSettingsDialog infoView = infoViewRef.get();

            if (infoView != null) {
                String inputInfo = "";
                RMRecPlayService.PlayBinder service = this.playService;
                if (service != null) {
                    String deviceString = "";
                    AudioRecorder recorder = service.recorder;
                    if (recorder != null) {
                        AudioDeviceInfo recorderInfo = null;
                        AudioRecord audioRecord = recorder.audioRecord;
                        if (audioRecord != null) {
                            // getRoutedDevice may return null before the record or track has
                            // started. The lines below then keep an empty name.
                            recorderInfo = audioRecord.getRoutedDevice();
                        }

                        if (recorderInfo != null) {
                            DeviceNameProvider provider = new DeviceNameProvider(service.service);
                            deviceString = provider.describeDevice(recorderInfo);
                        }
                    }
                    inputInfo = deviceString;
                }
                if (inputInfo != null) {
                    Context context = infoView.getContext();
                    if (context != null) {
                        inputInfo = context.getString(R.string.input_device) + ": " + inputInfo;
                        if (infoView.labelText != null) {
                            infoView.labelText.setText(inputInfo);
                        }
                    }
                }

                String playbackInfo = "";
                RMRecPlayService.PlayBinder mService = this.playService;
                if (mService != null) {
                    AudioTrackPlayer engine = mService.audioEngine;
                    AudioDeviceInfo audioInfo = null;
                    if (engine != null) {
                        AudioTrack track = engine.track;
                        if (track != null) {
                            audioInfo = track.getRoutedDevice();
                        }
                        if (audioInfo != null) {
                            DeviceNameProvider provider = new DeviceNameProvider(mService.service);
                            playbackInfo = provider.describeDevice(audioInfo);
                        }
                    }
                }
                if (playbackInfo != null) {
                    playbackInfo = infoView.getContext().getString(R.string.output_device) + ": " + playbackInfo;
                    RMSwitchTitleView micSwitch = infoView.micSwitch;
                    if (micSwitch != null) {
                        // The output device name is shown as the mic switch's title.
                        micSwitch.titleText.setText(playbackInfo);
                    }
                }

                infoView.leftMeter.setPcm(0);
                infoView.rightMeter.setPcm(0);
                infoView.updateMicSwitch();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request codes match the launches made elsewhere in the app. 2000, 2001, 2002 and
        // 2003 import audio from different sources, and 2004 inserts an already prepared file at
        // the head cursor.
        switch (requestCode) {
            case 2000:
                // Activity performs import operation here
                if (resultCode == RESULT_OK && data != null) {
                    // The result carries a file path string, which loadAudioFile validates and
                    // copies.
                    String urlFilePath = data.getStringExtra("audioFile");
                    loadAudioFile(urlFilePath);
                }
                break;
            case 2001: {

                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    // A content Uri wins, and the break ends the whole switch. Only without one is
                    // the "file_path" extra copied into the project directory under a random name,
                    // with "bgm_name", when present, used as the shown name.
                    if (uri != null) {
                        importFromUri(uri);
                        break;
                    }
                    Uri uri2 = (Uri)data.getParcelableExtra(Intent.EXTRA_STREAM);
                    Bundle bundle = data.getExtras();
                    String pFilePath = bundle.getString("file_path");
                    if (pFilePath != null) {
                        String pOrgFileName = bundle.getString("bgm_name");
                        String fileExt = PathManager.getInstance().getExtension(pFilePath);
                        String fileName = pFilePath.substring(pFilePath.lastIndexOf("/") + 1);

                        // Unlike loadAudioFile, this copy goes to ProjectManager's project
                        // directory, not the one built by this class's getProjectDir.
                        String toPath = ProjectManager.getInstance().getProjectDir() + "/" + UUID.randomUUID().toString()+fileExt;

                        if (new File(pFilePath).exists()) {
                            if (! FileUtils.copyFile(pFilePath, toPath))
                            {
                                showTip(getString(R.string.insert_audio_failed),"");
                            } else {
                                // Read file attributes and add to project file bundle
                                if (pOrgFileName != null) {
                                    fileName = pOrgFileName;
                                }
                                importAudioFile(toPath, fileName);
                            }
                        }
                    }
                    String bundleStr = "Bundle{";
                    // Writes every extra to the debug log, using the built string as the tag.
                    for (String key : bundle.keySet()) {
                        bundleStr += " " + key + " => " + bundle.get(key) + ";";
                    }
                    bundleStr += " }Bundle";
                    Log.d(bundleStr, "");
                }

            }
            break;
            case 2002:
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    importFromUri(uri);
                }
                break;

            case 2003: {
                if (resultCode == RESULT_OK && data != null) {
                    Uri audioUri = data.getData();
                    String project_ext = ".aac";
                    String fileName = UUID.randomUUID().toString()+project_ext;
                    String fileDir = ProjectManager.getInstance().getProjectDir()+"/";
                    String convertPath = fileDir + fileName;

                    // Before Android Q the Uri is turned into a path and converted directly. From
                    // Q on, a background thread reads the Uri while a spinner shows. Its result
                    // comes back to the main thread through a Handler, and BraviNixFileCallback
                    // then gets the target path.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        String audioPath = FileUtils.getPathFromUri(this, audioUri);
                        String audioFileName = audioPath.substring(audioPath.lastIndexOf("/") + 1);
                        if (!isValidAudioFile(audioPath)) return;
                        convertAndExport(audioPath, convertPath, audioFileName);
                    } else {
                        BraviNixFileCallback pCB = new BraviNixFileCallback(this, convertPath);
                        String sMessage = getString(R.string.loading);
                        KProgressHUD pLoadingDlg = new KProgressHUD(this);
                        // Use spinner
                        pLoadingDlg.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

                        pLoadingDlg.setLabel(sMessage);
                        pLoadingDlg.setMaxProgress(100);
                        pLoadingDlg.setCancellable(false);
                        pLoadingDlg.show();
                        Handler pRootHandler = new Handler(new ClipExportHandler(pCB));
                        ClipFileImportTask pTask = new ClipFileImportTask(this, audioUri, pLoadingDlg, pRootHandler);
                        Thread t = new Thread(pTask);
                        t.start();
                    }
                }
                break;
            }
            case 2004:
                if (resultCode == RESULT_OK) {
                    // "storageName" and "markName" are handed to insertAudio at the head cursor. A
                    // returned duration of 0 counts as failure, and nothing else is changed.
                    String sOrgFileName = data.getStringExtra("storageName");
                    String sSaveFileName = data.getStringExtra("markName");
                    long position = project.getHeadCursor();
                    // Insert track
                    long duration = project.insertAudio(sOrgFileName, sSaveFileName, position);
                    if (duration == 0) {
                        showTip(getString(R.string.insert_audio_failed), null);
                        return;
                    }
                    // Update UI
                    sendSaveChangeNotice();

                    // Playback is paused before the shared refresh sequence. syncPlayCursor then
                    // does nothing, because it only acts while playing.
                    if (getPlayState() == PLAY) {
                        pausePlayback();
                    }
                    // Update cursor display
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_LAYOUT;
                    closePlayer();
                    syncPlayCursor();
                    uiHandler.sendMessage(msg);
                }
                break;
        }
    }

    /**
     * Rejects a missing file, an unreadable file, or one under 11025 frames, showing a tip for
     * each. A file whose source format is unknown is accepted without the length check.
     */
    public boolean isValidAudioFile(String path) {
    	if (!new File(path).exists()) {
        	showTip(getString(R.string.audio_file_missing), null);
        	return false;
        }
        AudioFile pAudioFile = new AudioFile(path);
        if (!pAudioFile.isValid()) {
            showTip(getString(R.string.invalid_audio_file), null);
            return false;
        }
        if (pAudioFile.sourceFormat == null) {
            return true;
        }
        if (pAudioFile.getFrameCount() < 11025L) {
            showTip(getString(R.string.audio_too_short), null);
            return false;
        }
        return true;
    }

    /**
     * Returns the extension with its dot, taken only from the part after the last slash.
     * "/a/b.mp3" gives ".mp3", while "b.mp3" without a slash and "/a/b" give "".
     */
    public String getFileExtension(String path) {
        if(TextUtils.isEmpty(path)){
            return "";
        }
        int index = path.lastIndexOf("/");
        if (index != -1) {
            String fileName = path.substring(index+1);
            int lastIndex = fileName.lastIndexOf(".");
            if (lastIndex != -1) {
                fileName = fileName.substring(lastIndex);
                return fileName;
            }
        }
        return "";
    }

    /**
     * Validates the source, copies it into this class's project directory under a random UUID name
     * that keeps the extension, and imports the copy under the original file name. The source is
     * left untouched.
     */
    public void loadAudioFile(String urlFilePath) {
        Log.e("BraviNix", urlFilePath);
        if (!isValidAudioFile(urlFilePath)) return;
        String orgFileName = urlFilePath;
        String fileExt = getFileExtension(urlFilePath);
        String fileName = orgFileName.substring(orgFileName.lastIndexOf("/") + 1);

        String toPath = getProjectDir()+"/" + UUID.randomUUID().toString()+fileExt;
        if (!new File(urlFilePath).exists()) return;
        FileUtils.copyFile(urlFilePath, toPath);
        // read file info and add to project file bundle
        importAudioFile(toPath, fileName);
    }

    /**
     * Copies the Uri's content into the project directory and imports the copy. The shown name
     * comes from the document name, else the last part of the Uri path, else a random UUID with
     * ".unk".
     */
    public void importFromUri(Uri uri)
    {
        ParcelFileDescriptor parcelFileDescriptor = null;
        File file = null;
        try {
            // A Uri that cannot be opened for reading logs the error and ends the import with no
            // tip.
            parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        String orgFileName = DocumentFile.fromSingleUri(this, uri).getName();
        String path = uri.getPath();
        String fileName = null;
        String fileExt = null;
        if (orgFileName.length() > 0) {
            fileExt = PathManager.getInstance().getExtension(orgFileName);
            fileName = orgFileName;
        } else if (path != null){
            fileExt = PathManager.getInstance().getExtension(path);
            fileName = path.substring(path.lastIndexOf("/") + 1);
        } else {
            fileName = UUID.randomUUID().toString();
            fileExt = ".unk";
        }

        FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
        FileInputStream fileInputStream = new FileInputStream(fd);

        String toPath = ProjectManager.getInstance().getProjectDir() + "/" + UUID.randomUUID().toString() + fileExt;
        // The import runs only when the copy produced a file, so a failed save ends quietly.
        FileUtils.saveStreamToFile(fileInputStream, toPath);
        file = new File(toPath);
        if (file.exists())
        {
            importAudioFile(toPath, fileName);
        }
    }

    /**
     * Converts sSource into sTarget while showing a progress dialog whose button cancels the
     * exporter. The dialog cannot be dismissed any other way. ExportResultCallback gets the dialog
     * and the shown name so it can close the dialog and go on once the export ends.
     */
    public final void convertAndExport(String sSource, String sTarget, String sFileName) {
        AudioExporter _ex = new AudioExporter(sSource, sTarget);
        String sMessage = getString(R.string.converting);
        ExportCancelClickListener buttonListener = new ExportCancelClickListener(this, _ex);

        LayoutInflater layoutFactory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final ProgressDialog _dlg = new ProgressDialog(this, R.style.AppDialog);
        _dlg.addContentView(layoutFactory.inflate(R.layout.dialog_progress, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        WindowManager.LayoutParams layout = _dlg.getWindow().getAttributes();
        // The dialog takes 90 % of the screen width.
        layout.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.9f);
        _dlg.getWindow().setAttributes(layout);

        if (sMessage != null && _dlg.titleView != null) {
            _dlg.titleView.setText(sMessage);
        }
        _dlg.buttonListener = buttonListener;
        _dlg.setCanceledOnTouchOutside(false);
        _dlg.setCancelable(false);
        _dlg.show();

        ExportResultCallback mCB = new ExportResultCallback(this, _dlg, sFileName);
        _ex.export(mCB);
    }

    public final void importAudioFile(final String sFilePath, final String sFileName)
    {
        final AudioProcessor _pro = new AudioProcessor(sFilePath);
        // A processor that cannot open the file shows a tip, and no dialog or work is started.
        if (!_pro.ready) {
            showTip(getString(R.string.file_open_failed), "");
            return ;
        }
        String sTitle = getString(R.string.importing);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cancel button only sets the processor's cancelled flag; ImportCallback still
                // handles the end.
                _pro.cancelled = Boolean.TRUE;
            }
        };
        LayoutInflater layoutFactory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        ProgressDialog _dlg = new ProgressDialog(this, R.style.AppDialog);
        _dlg.addContentView(layoutFactory.inflate(R.layout.dialog_progress, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        WindowManager.LayoutParams layout = _dlg.getWindow().getAttributes();
        // Same 90 % width as the other dialogs on this screen.
        layout.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.9f);
        _dlg.getWindow().setAttributes(layout);

        if (sTitle != null && _dlg.titleView != null) {
            _dlg.titleView.setText(sTitle);
        }
        _dlg.buttonListener = cancelListener;
        _dlg.setCanceledOnTouchOutside(false);
        _dlg.setCancelable(false);
        _dlg.show();
        // On success ImportCallback inserts the result at the head cursor.
        _pro.start(new ImportCallback(this, _dlg, sFilePath, sFileName));
    }

    /**
     * Opens the export settings for the whole project or only the selection. On confirm, it starts
     * a background export of the chosen streams to a new file in the record directory.
     */
    public final void exportClip(final boolean selectedOnly) {
        long frames;
        String sName = "";
        RMPrj prj = this.project;
        if (prj == null) {
            return;
        }
        if (selectedOnly) {
            frames = (prj.getSelEnd() - this.project.getSelBegin());
        } else {
            frames = prj.getLength();
        }
        // Frames become milliseconds at 44100 frames per second. 88200 frames give 2000 ms, and
        // integer division drops the remainder.
        final long duration = ((frames * 1000) / 44100);
        String saveName = getString(R.string.export_name_prefix);
        Date date = new Date(System.currentTimeMillis());
        // The default name is the prefix string plus the current time as
        // year-month-day-hour-minute-second.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
        sName = simpleDateFormat.format(date);
        if (saveName != null) {
            sName = saveName + sName;
        }

        LayoutInflater _Inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        final ExportSettingsDialog dialog = new ExportSettingsDialog(this, R.style.AppDialog);
        dialog.addContentView(_Inflater.inflate(R.layout.dialog_export_settings, null), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.initViews();

        // Set window size
        WindowManager.LayoutParams layout = dialog.getWindow().getAttributes();
        layout.width = (int)(getResources().getDisplayMetrics().widthPixels * 0.9f);
        dialog.getWindow().setAttributes(layout);

        if (sName != null) {
            dialog.nameField.setText(sName);
            dialog.nameField.setHint(sName);
        }

        dialog.durationMs = duration;

        dialog.updateInfo();

        dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String outputName = dialog.getFileName();

                AppPrefs.AudioQuality audioQuality = dialog.quality;
                AppPrefs.RecordFormat recordFormat = dialog.format;

                String sProjectDir = PathManager.getInstance().getRecordDir();
                // The file on disk gets a random UUID name with the format's label as extension.
                // The user's chosen name goes only to ClipExportListener.
                String sOutputName = UUID.randomUUID().toString()+"."+recordFormat.label;
                String sOutputPath = sProjectDir+"/"+sOutputName;

                RMPrjStream[] pStreams;
                if (selectedOnly) {
                    // Streams are fetched when confirm is pressed, so a selection changed while
                    // the dialog was open is the one exported.
                    pStreams = project.GetSelRangeAudioStreamModel(RMPrjStream.class, project.handle);
                } else {
                    pStreams = project.getStreams();
                }

                String sMessage = getString(R.string.exporting);
                KProgressHUD pLoadingDlg = new KProgressHUD(BraviNixActivity.this);
                pLoadingDlg.setStyle(KProgressHUD.Style.PIE_DETERMINATE);

                pLoadingDlg.setLabel(sMessage);
                pLoadingDlg.setMaxProgress(100);
                pLoadingDlg.setCancellable(false);
                pLoadingDlg.show();

                // Progress messages from the export reach the HUD through this main-thread
                // handler.
                Handler pRootHandler = new Handler(new ExportProgressHandler(BraviNixActivity.this, pLoadingDlg));
                // The task is handed filter.copy() rather than the live filter, or a neutral filter
                // when the project has none.
                RMFilter filter = BraviNixActivity.this.filter != null ? BraviNixActivity.this.filter.copy() : new RMFilter();
                AudioExportTask task = new AudioExportTask(pStreams, filter, sOutputPath, recordFormat, audioQuality);
                task.start(new ClipExportListener(BraviNixActivity.this, outputName, recordFormat, duration, pLoadingDlg, pRootHandler));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the audio directory plus the project's name, creating the last folder if needed.
     * mkdir makes only one level, so the audio directory must already exist.
     */
    public final String getProjectDir() {
        String dirName = PathManager.getInstance().getAudioDir()+"/" + project.getName();

        File fileDir = new File(dirName);
        if (!fileDir.exists()) {
            fileDir.mkdir(); // Create directory
        }
        return dirName;
    }

    /**
     * The shared state becomes PLAY only when the service reports that playback started.
     */
    public final void resumePlay() {
        if (playService == null) {
            return;
        }
        if (playService.startPlayback(false)) {
            playService.setPlayState(PLAY);
        }
    }

    public ProjectManager.PlayState getPlayState() {
        return ProjectManager.getInstance().state;
    }

    /**
     * Stops the service's playback but does not write the shared state here.
     */
    public final void pausePlayback() {
        if (playService == null) {
            return;
        }
        playService.stopPlayback();
    }

    /**
     * Ends a recording and inserts the captured file into the project at the offset where it
     * began. The sink is read before it is cleared, because it holds the file path, title and
     * offset.
     */
    public final void stopRecording() {
        RMRecPlayService.PlayBinder service = playService;
        if (service == null) {
            return;
        }
        TrackInfo info = service.sampleSink;
        ProjectManager.PlayState state = service.getPlayState();
        boolean stopped;
        // The recorder is stopped and released only when the service is not already stopped.
        // Calling this while stopped skips that step but still stops playback.
        if (state == STOP) {
            stopped = false;
        } else {
            service.recorder.stop();
            service.recorder = null;
            service.sampleSink = null;
            stopped = true;
        }
        if (stopped) {
            service.setPlayState(STOP);
        }
        service.stopPlayback();
        if (info == null) {
            return;
        }
        String filePath = info.filePath;
        String displayName = info.title;
        long position = info.offset;
        if (project != null) {
            // Only the file name after the last slash is passed to insertAudio, so the project
            // resolves the file by name.
            String fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());
            project.insertAudio(fileName, displayName, position);
            sendSaveChangeNotice();
            if (getPlayState() == PLAY) {
                pausePlayback();
            }
            Message msg = new Message();
            msg.what = MSG_REFRESH_LAYOUT;
            closePlayer();
            syncPlayCursor();
            uiHandler.sendMessage(msg);
        }
        // Shows the cursor and turns track input back on, undoing the recording look set on
        // restore.
        trackView.setShowHeadCursor(Boolean.TRUE);
        timeLineTop.setShowCursor(true);
        setTrackEnabled(true);
        refreshAll();
    }

    public void updateEffectEnabled() {
        if (playService != null) {
            boolean micOutputEnabled = AppPrefs.get().isMicOutEnabled();
            boolean device = ((EZAudioCutAPP)EZAudioCutAPP.appContext).isHeadsetConnected();
            // Mic output is on only when the preference allows it and a headset is connected.
            playService.micOutEnabled = micOutputEnabled && device;
        }
    }

    public interface BraviNixCallback {}
}
