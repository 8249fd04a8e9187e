/*
 * Edits one audio project (RMPrj): it draws the project's waveform in a scrollable track view
 * between two timelines, plays it through a FilterBuffer that feeds an AudioTrackPlayer, records,
 * imports files and exports. onCreate wires the tool and transport buttons to listener objects,
 * which call back into the public methods here. The project, filter, playState and zoomScale
 * (samples per dp) are the shared state, and the project itself holds the head cursor, the unit
 * (view start) position, the page range and the selection. Every project edit (saveAs,
 * applyNoiseReduction, import) follows one order: change the project, broadcast the save-change
 * notice, stop playback, reopen the streams in the player, seek to the head cursor, then post
 * message 0 so uiHandler relays out the views.
 */
package com.midatia.ezaudiocut_android.ui.bravinix;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.midatia.core.RMChorusFilterInfo;
import com.midatia.core.RMEny;
import com.midatia.core.RMFilter;
import com.midatia.core.RMPrj;
import com.midatia.core.RMPrjStream;
import com.midatia.core.RMReverbFilterInfo;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ad.RMBannerAD;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.bigkoo.alertview.AlertView;

import g.e.b.a.g.a.AppHelpers;
import app.audio.editor.record.ProjectManager;
import app.audio.editor.record.Recorder;
import app.audio.editor.record.FilterBuffer;
import app.audio.editor.record.AppPrefs;
import app.bravinix.listeners.ClipDeleteClickListener;
import app.bravinix.listeners.OldExportCancelClickListener;
import app.bravinix.listeners.OldClipExportHandler;
import app.bravinix.listeners.OldPlayerEventCallback;
import app.bravinix.listeners.OldExportProgressHandler;
import app.bravinix.listeners.OldClipExportListener;
import app.bravinix.listeners.ClipWaveformProvider;
import app.bravinix.listeners.OldRewindClickListener;
import app.bravinix.listeners.OldTimeLineCallback;
import app.bravinix.listeners.OldTrackScrollListener;
import app.bravinix.listeners.RecordClickListener;
import app.bravinix.listeners.NoOpClickListener;
import app.bravinix.listeners.ActionSheetClickListener;
import app.bravinix.listeners.RedoClickListener;
import app.bravinix.listeners.PcmDataProvider;
import app.bravinix.listeners.UndoClickListener;
import app.bravinix.listeners.ExportSettingsDialog;
import app.bravinix.listeners.OldFilterClickListener;
import app.bravinix.listeners.OldVolumeClickListener;
import app.bravinix.listeners.OldTempoClickListener;
import app.bravinix.listeners.PendingSaveHolder;
import app.bravinix.listeners.OldPitchClickListener;
import app.bravinix.listeners.ImportFileTask;
import app.bravinix.listeners.OldNoiseReductionToolListener;
import app.bravinix.listeners.PlayControlClickListener;
import app.bravinix.listeners.OldExportResultCallback;
import app.dialog.ProgressDialog;
import app.audio.edit.AudioProcessor;
import app.audio.edit.PathManager;
import app.audio.edit.FileUtils;
import app.audio.playback.AudioTrackPlayer;
import app.audio.playback.AudioFile;
import app.audio.playback.AudioExportTask;
import app.audio.encode.AudioExporter;
import app.billing.AppSettings;
import app.data.ClipListModel;
import app.effect.PitchDialog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Sample counts are converted to milliseconds and thresholds at 44100 samples per second
 * throughout, for example 22050 samples for half a second.
 */
public class BraviNixActivityOld extends ClipBaseActivity {

    public static final int DEFAULT_INDEX = 0;

    /**
     * finishRecording stops and waits for this recorder, and updateRecordTimeLabel adds its
     * samples count while recording.
     */
    public Recorder recorder;
    /**
     * Sample position that saveAs passes to insertAudio as the insertion point.
     */
    public long saveOffset;
    public String filePath;
    /**
     * Output device whose source is a PcmDataProvider; the playback methods only call play, pause
     * and flush on it.
     */
    public AudioTrackPlayer player;
    /**
     * Created lazily by startPlayback and left null when the project has no audio;
     * updateStreamsInPlayer reopens it with the current streams, and syncPlayerPosition seeks it.
     */
    public FilterBuffer streamPlayer;
    public Handler delayedHandler;
    public TextView filterText, effectText;
    public BraviNixTool editTool;
    public RMPrj project;
    public RMFilter filter;
    public TrackViewScrollView trackScrollView;
    public TrackView trackView;
    public TransportView transportView;
    public TimeLineView topTimeLine, bottomTimeLine;

    public boolean needsInit = true;
    public boolean audioLoadPending = false;

    /**
     * Samples per dp of the waveform; getViewDuration and zoomToScale recompute it. For example, a
     * page range of 4,147,200 samples over a 360 dp wide view gives 11520.
     */
    public double zoomScale = 11520.0;

    public Lock lock = new ReentrantLock();
    public ByteBuffer directBuffer = ByteBuffer.allocate(32768);
    public byte[] frameBuffer = new byte[32768];
    /**
     * Scratch space for fillPreviewBuffer's peak reads: 32768 bytes hold 4096 entries of 8 bytes
     * each.
     */
    public byte[] readBuffer = new byte[32768];

    /**
     * Output latency in milliseconds, taken from AudioManager in onCreate, or 0 when that call
     * fails; message 10 uses it to pull the displayed position back.
     */
    public int outputLatency = 0;
    /**
     * Set in onStart; onPause pauses playback only while it is true.
     */
    public boolean isActive = true;

    /**
     * The framework builds the activity on the main thread, so this handler runs its messages
     * there; what 0 relays out, 10 follows playback, and 11 and 12 serve recording.
     */
    public Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Every message reads "frame"; a message without that key gets 0, and only case 10
            // uses the value.
            long sample = bundle.getLong("frame");
            switch (msg.what) {
                case 0:   // refresh layout
                    BraviNixActivityOld.this.relayout();
                    break;
                case 10: {     // follow the playback position in the wave panel
                    TrackViewScrollView scrollView = BraviNixActivityOld.this.trackScrollView;
                    // Following is skipped while the user touches or flings the panel, so that
                    // automatic scrolling does not fight the gesture.
                    if (!scrollView.touching && !scrollView.isFlinging()) {
                        // The latency in milliseconds times 44.1 gives samples; for example, 100
                        // ms of latency moves the shown position back by 4410 samples.
                        sample -= (long) (BraviNixActivityOld.this.outputLatency * 44.1f);    //计算补偿
                        // Half the page range is subtracted so that the playing sample sits in the
                        // centre of the view rather than at its left edge.
                        long unitDuration = BraviNixActivityOld.this.getViewDuration() / 2L;
                        float density = BraviNixActivityOld.this.getResources().getDisplayMetrics().density;
                        // Example: with zoomScale 11520, half range 2,073,600 and sample
                        // 2,534,400, the difference is 460,800 samples, or 40 dp, which is 80 px
                        // at density 2, plus offsetX.
                        int newX = (int) (AppHelpers.dpToPx(BraviNixActivityOld.this, (float) ((sample - unitDuration) / BraviNixActivityOld.this.zoomScale)) + BraviNixActivityOld.this.trackView.offsetX);
                        BraviNixActivityOld.this.trackScrollView.scrollTo(newX, 0);
                        // Converts the integer pixel x back to samples, so that the head and unit
                        // positions set below match the scroll offset that was actually applied.
                        long newPos = ((long) ((newX - BraviNixActivityOld.this.trackView.offsetX) / density * BraviNixActivityOld.this.zoomScale)) + unitDuration;
                        BraviNixActivityOld.this.setHeadPosition(newPos);
                        BraviNixActivityOld.this.setUnitPosition(newPos - unitDuration);
                        BraviNixActivityOld.this.topTimeLine.invalidate();
                        BraviNixActivityOld.this.bottomTimeLine.invalidate();
                        // The label shows the compensated sample, not the recomputed newPos.
                        BraviNixActivityOld.this.showCurrentTime(sample);
                    }
                    break;
                }
                case 11: {     // recording: move the head cursor to the end
                    if (BraviNixActivityOld.this.project == null) {
                        break;
                    }
                    // Playback stops first, so that the head cursor moved to the project end is
                    // not overwritten by position messages.
                    BraviNixActivityOld.this.stopPlayback();
                    long pos = BraviNixActivityOld.this.project.getLength();
                    BraviNixActivityOld.this.project.SetHeadCursor(BraviNixActivityOld.this.project.handle, pos);
                    BraviNixActivityOld.this.updateCurrentTimeLabel();
                    BraviNixActivityOld.this.refreshAll();
                    break;
                }
                case 12: {     // recording: scroll the waveform panel
                    if (BraviNixActivityOld.this.project == null) {
                        break;
                    }
                    // Converts the unit position (the sample at the left edge of the view) to dp
                    // via zoomScale, then to px, the same way scrollToCursor does.
                    float pixelCount = AppHelpers.dpToPx(BraviNixActivityOld.this, (float) (BraviNixActivityOld.this.project.getCurUnitPos() / BraviNixActivityOld.this.zoomScale));
                    BraviNixActivityOld.this.trackScrollView.scrollTo(Math.round(pixelCount + BraviNixActivityOld.this.trackView.offsetX), 0);
                    BraviNixActivityOld.this.relayout();
                    break;
                }
                default:
                    break;
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    /**
     * Gates which buttons are enabled, what the time labels show, and whether the home item may
     * close the screen.
     */
    public PlayState playState = PlayState.stop;
    /**
     * onBackPressed dismisses this dialog if one is set.
     */
    public AlertView pendingDialog = null;
    public int downloadId = 0;
    /**
     * showFloatingTip replaces this handler on every tip it shows.
     */
    public Handler tipHandler = null;

    /**
     * Moves the view's start (unit position), not the head cursor.
     */
    public static void seekTo(BraviNixActivityOld activity, long pos) {
        activity.project.getLength();
        activity.project.SetCurUnitPos(activity.project.handle, pos);
    }

    /**
     * Only receivers registered with LocalBroadcastManager in this process get the intent; it is
     * sent after each change to the project.
     */
    public final void sendSaveChangeNotice() {  //发送保存改变通知
        Intent intent = new Intent("Notice_Clip_Save_change");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Fills prevBuffer with 8-byte waveform entries starting at sample startPos. Each entry covers
     * ratio = visibleLength / visiblePoints samples. Returns how many entries were written,
     * never more than bufferCount. prevBuffer must hold at least bufferCount * 8 bytes.
     */
    public final int fillPreviewBuffer(byte[] prevBuffer, long startPos, int bufferCount, float visiblePoints, long visibleLength) {
        // Example: a visibleLength of 4,147,200 over 360 visiblePoints gives a ratio of 11520
        // samples per entry.
        float visibleSamples = visibleLength;
        double ratio = visibleSamples / visiblePoints;
        long maxCount = bufferCount;
        int nextIndex = 0;
        // Entries that are never filled stay zero, which draws as silence; this covers streams
        // without a file and early returns.
        for (int i = 0; i < bufferCount * 8; i++) {
            prevBuffer[i] = 0;
        }
        RMPrjStream[] streams = this.project.getStreams();
        long totalSamples = this.project.getLength();
        // A project without streams yields 0 entries.
        if (streams != null && streams.length != 0) {
            long targetStartPos = startPos;
            int writtenCount = 0;
            long skippedCount = 0L;
            long coveredSamples = 0L;
            long remainingCount = maxCount;
            // Streams are walked in order; skippedCount adds up the lengths of streams that lie
            // wholly before startPos.
            for (; nextIndex < streams.length; nextIndex++) {
                RMPrjStream stream = streams[nextIndex];
                long endPos = stream.endPos;
                long beginPos = stream.beginPos;
                // A stream ending at or before the target start adds only its length to
                // skippedCount and contributes no entries.
                if (endPos - beginPos + skippedCount <= targetStartPos) {
                    skippedCount = endPos - beginPos + skippedCount;
                } else {
                    // only the first stream that is reached starts inside its range
                    if (targetStartPos > 0L) {
                        // Example: stream lengths 100,000 and 200,000, both with beginPos 0, and
                        // startPos 150,000; the first is skipped (skippedCount 100,000) and the
                        // second starts reading at 150,000 - 100,000 + 0 = 50,000.
                        beginPos = targetStartPos - skippedCount + beginPos;
                        targetStartPos = 0L;
                    }
                    if (beginPos >= endPos) {
                        return 0;
                    }
                    // coveredSamples is the number of samples consumed from startPos up to the end
                    // of this stream.
                    coveredSamples = endPos - beginPos + coveredSamples;
                    // entriesNeeded is coveredSamples / ratio rounded up; for example, 150,000
                    // covered samples at ratio 11520 is 13.02, which rounds up to 14 entries in
                    // total so far.
                    float scaledCount = coveredSamples * visiblePoints;
                    long entriesNeeded = (int) (scaledCount / visibleSamples);
                    if (scaledCount % visibleSamples != 0.0F) {
                        entriesNeeded += 1L;
                    }
                    long writtenBefore = writtenCount;
                    // Only the entries beyond those already written are read, and never more than
                    // the space left in prevBuffer.
                    long entriesToRead = Math.min(entriesNeeded - writtenBefore, remainingCount);
                    if (entriesToRead > 0L) {
                        // A filePath longer than 3 characters means the stream has a sibling peak
                        // file ending in ".wfm"; if that file is missing or will not open, the
                        // fill stops with the count written so far.
                        if (stream.filePath.length() > 3) {
                            String wfmFilePath = stream.filePath + ".wfm";
                            if (!new File(wfmFilePath).exists()) {
                                return writtenCount;
                            }
                            RMEny rmEny = new RMEny(wfmFilePath, 1);
                            if (!rmEny.isOpen()) {
                                return writtenCount;
                            }
                            // readPeaks returns how many entries it actually produced, and that
                            // number replaces the request; each entry is copied as 8 bytes,
                            // starting at byte writtenCount * 8, for example byte 112 after 14
                            // entries.
                            entriesToRead = rmEny.readPeaks(this.readBuffer, (int) entriesToRead, beginPos, ratio);
                            int offsetWriteCount = writtenCount * 8;
                            for (int i = 0; i < 8L * entriesToRead; i++) {
                                prevBuffer[offsetWriteCount + i] = this.readBuffer[i];
                            }
                            rmEny.close();
                        } else if ((writtenBefore + entriesToRead) * ratio + startPos > totalSamples) {
                            return (int) (Math.min(entriesToRead, (int) ((totalSamples - startPos - writtenCount * ratio) / ratio + 1.0)) + writtenBefore);
                        }
                        writtenCount = (int) (writtenBefore + entriesToRead);
                        remainingCount -= entriesToRead;
                    }
                    // The fill ends as soon as bufferCount entries are written, even if more
                    // streams follow.
                    if (writtenCount >= maxCount) {
                        return writtenCount;
                    }
                }
            }
            return writtenCount;
        }
        return 0;
    }

    /**
     * Redraws the timelines and the track and refreshes the labels and buttons; unlike relayout,
     * it neither requests a layout nor resets the track width.
     */
    public final void refreshAll() {
        topTimeLine.invalidate();
        bottomTimeLine.invalidate();
        trackView.invalidate();
        updateCurrentTimeLabel();
        updateRecordTimeLabel();
        updateToolEnabled();
        updateTransportButtons();
    }

    public final void showCurrentTime(long currentSample) {
        // Latency compensation can push the sample below zero, so it is clamped before formatting.
        if (currentSample < 0) {
            currentSample = 0;
        }
        // While recording, this label is left as it is.
        if (playState != PlayState.record) {
            String timeStr = AppHelpers.formatFrames(currentSample, false, true, true);
            transportView.totalTimeText.setText(timeStr);
        }
    }

    public final void updateCurrentTimeLabel() {
        if (project == null) {
            return;
        }
        showCurrentTime(project.getHeadCursor());
    }

    public final void updateRecordTimeLabel() {
        if (project == null) {
            return;
        }
        long cursorPos = project.getLength();
        // While recording, the label adds the recorder's captured samples to the project length,
        // so it grows as audio comes in; otherwise it shows the project length alone.
        String timeStr = AppHelpers.formatFrames(playState == PlayState.record ? cursorPos + recorder.samples : cursorPos, false, true, true);
        transportView.currentTimeText.setText(timeStr);
    }

    public final void updateEffectText() {       //跟新效果文本UI
        String summary;
        // Volume, tempo and pitch each appear only when they differ from 1.0 by more than a small
        // tolerance. Pitch above 1 gets an explicit "+", and its semitone name comes from
        // PitchDialog.
        if (Math.abs(this.filter.volume - 1.0F) > 0.0001) {
            // Example: volume 1.5 gives "<gain label>:1.50". The summary starts empty and each
            // later part is joined with a space, so it begins with a space when volume is 1.
            summary = String.format("%s", String.format("%s:%.02f", getResources().getString(R.string.fx_main_gain_label), this.filter.volume));
        } else {
            summary = "";
        }
        if (Math.abs(this.filter.speed - 1.0F) > 1e-05) {
            summary = String.format("%s %s", summary, String.format("%s:%.02f", getResources().getString(R.string.fx_gain_change_label), this.filter.speed));
        }
        float pitchRatio = this.filter.pitch;
        if (Math.abs(pitchRatio - 1.0) > 1e-06) {
            String name = getResources().getString(R.string.fx_pitch_label);
            // The semitone count is rounded to the nearest integer before PitchDialog names it.
            String semitoneStr = PitchDialog.semitoneName(Math.round(PitchDialog.ratioToSemitones(pitchRatio)));
            summary = String.format("%s %s", summary, (pitchRatio > 1.0 ? String.format("%s:+%.02f(%s) ", name, pitchRatio, semitoneStr) : String.format("%s:%.02f(%s) ", name, pitchRatio, semitoneStr)));
        }
        this.effectText.setText(summary);
    }

    public final void relayout() {   //刷新整体布局
        // Besides the redraws that refreshAll does, this requests a new layout of the scroll view.
        trackScrollView.requestLayout();
        trackView.invalidate();
        topTimeLine.invalidate();
        bottomTimeLine.invalidate();
        ViewGroup.LayoutParams layoutParams = trackView.getLayoutParams();
        // The track view width is always set to 9600 pixels, whatever the project length or zoom.
        layoutParams.width = 9600;
        trackView.setLayoutParams(layoutParams);
        updateCurrentTimeLabel();
        updateRecordTimeLabel();
        updateToolEnabled();
        updateTransportButtons();
    }

    public final void updateToolEnabled() {      //UI子程序
        // Without a project, the buttons keep their current state.
        if (project == null) {
            return;
        }
        // While recording, buttons 1, 2, 3, 7, 8 and 9 are disabled; buttons 4 to 6 keep their
        // state.
        if (playState == PlayState.record) {
            editTool.toolButton1.setEnabled(false);
            editTool.toolButton2.setEnabled(false);
            editTool.toolButton3.setEnabled(false);
            editTool.toolButton7.setEnabled(false);
            editTool.toolButton8.setEnabled(false);
            editTool.toolButton9.setEnabled(false);
            return;
        }
        // CanUndo and CanRedo return an int, and any non-zero value enables the button.
        editTool.toolButton1.setEnabled(project.CanUndo(project.handle) != 0);
        ImageButton imageButton = editTool.toolButton2;
        RMPrj rmPrj = project;
        imageButton.setEnabled(rmPrj.CanRedo(rmPrj.handle) != 0);
        editTool.toolButton3.setEnabled(true);
        editTool.toolButton7.setEnabled(canRecord());
        editTool.toolButton8.setEnabled(hasSelection());
        editTool.toolButton9.setEnabled(true);
    }

    public final void scrollToCursor() {
        // Example: a unit position of 230,400 at zoomScale 11520 is 20 dp, which is 40 px at
        // density 2, scrolled to 40 + offsetX.
        long cursorSample = project.getCurUnitPos();
        float pixelCount = AppHelpers.dpToPx(this, (float) (((double) cursorSample) / zoomScale));
        trackScrollView.scrollTo(Math.round(pixelCount + trackView.offsetX), 0);
    }

    public final void updateTransportButtons() {     //UI子程序
        // When stopped or paused, rewind and stop need more than half a second of audio; forward
        // (wired to recording) stays enabled, and no button shows as selected.
        if (playState == PlayState.stop || playState == PlayState.pause) {
            setButtonEnabled(transportView.forwardButton, true);
            setButtonEnabled(transportView.rewindButton, hasAudio());
            setButtonEnabled(transportView.stopButton, hasAudio());
            transportView.stopButton.setSelected(false);
            transportView.forwardButton.setSelected(false);
            return;
        }
        if (playState == PlayState.play) {
            setButtonEnabled(transportView.forwardButton, true);
            setButtonEnabled(transportView.rewindButton, true);
            setButtonEnabled(transportView.stopButton, true);
            // The stop button's selected state marks playback in progress, and the forward
            // button's marks recording.
            transportView.stopButton.setSelected(true);
            transportView.forwardButton.setSelected(false);
        } else if (playState == PlayState.record) {
            setButtonEnabled(transportView.forwardButton, true);
            setButtonEnabled(transportView.rewindButton, true);
            setButtonEnabled(transportView.stopButton, false);
            transportView.stopButton.setSelected(false);
            transportView.forwardButton.setSelected(true);
        }
    }

    public final void updateStreamsInPlayer() {      //刷新播放
        if (project == null) {
            return;
        }
        if (streamPlayer != null) {
            RMPrjStream[] streams = project.getStreams();
            if (streams != null) {
                // seeking is raised before the streams are swapped; open then runs while holding
                // streamPlayer.readLock, which is released right after.
                streamPlayer.seeking = true;
                streamPlayer.readLock.lock();
                streamPlayer.open(streams);
                streamPlayer.readLock.unlock();
            }
        }
    }

    /**
     * Zooms by factor and keeps the sample at the centre of the view in place. The scale is
     * clamped to at least 144, and to at most total samples over the width value, where the whole
     * project fits.
     */
    public final void zoomToScale(float factor) {
        long oldPageRange = getViewDuration();
        Log.e("Get Range", String.format("%d", oldPageRange));
        // displayDensity holds the scroll view's width in dp, not a screen density.
        float displayDensity = AppHelpers.pxToDp(this, this.trackScrollView.getWidth());
        long samples = this.project.getLength();
        // Example: an old range of 4,147,200 samples with factor 2 over 360 dp gives 2,073,600 /
        // 360 = 5760 samples per dp.
        double pageRange = (long) (oldPageRange / factor) / displayDensity;
        float samplesPerDp = samples / displayDensity;
        // The lower clamp is checked first, so a project shorter than 144 samples per dp across
        // the width ends up at 144 rather than at the fit-all value.
        if (pageRange < 144.0) {
            pageRange = 144.0;
        } else if (pageRange > samplesPerDp) {
            pageRange = samplesPerDp;
        }
        long newPageRange = (long) (displayDensity * pageRange);
        this.zoomScale = pageRange;
        long curUnitPos = this.project.getCurUnitPos();
        // Keeps the old centre: with a current start of 1,000,000 and an old range of 4,147,200
        // the centre is 3,073,600; a new range of 2,073,600 puts the start at 2,036,800.
        long newUnitPos = (long) (oldPageRange / 2L + curUnitPos - newPageRange * 0.5);
        setUnitPosition(newUnitPos);
        // The page range stored in the project is what getViewDuration later divides by the width
        // to rebuild zoomScale.
        this.project.SetPageRange(this.project.handle, newPageRange);
        Log.e("Scale", String.format("begin = %d range = %d, scale=%f", newUnitPos, newPageRange, factor));
        this.trackScrollView.requestLayout();
        // The scroll offset is the new start sample in dp at the new scale, in px, plus the
        // track's offsetX.
        int pixels = AppHelpers.dpToPx(this, (float) newUnitPos / (float) pageRange);
        ViewGroup.LayoutParams layoutParams = this.trackView.getLayoutParams();
        layoutParams.width = 9600;
        this.trackView.setLayoutParams(layoutParams);
        TrackViewScrollView trackViewScrollView = this.trackScrollView;
        trackViewScrollView.scrollTo(pixels + (int) this.trackView.offsetX, 0);
        refreshAll();
    }

    public final void setHeadPosition(long headPos) {  //Set HeadCursor
        // Clamped to the range 0 to the project length; for example, -500 becomes 0.
        headPos = Math.max(0L, Math.min(this.project.getLength(), headPos));
        this.project.SetHeadCursor(this.project.handle, headPos);
    }

    public final void setUnitPosition(long startPos) {   //Set UnitPos
        this.project.getLength();
        // Unlike setHeadPosition, the start position is passed on unclamped.
        this.project.SetCurUnitPos(this.project.handle, startPos);
    }

    public final void showFloatingTip(String tip, String detail) {
        // The HUD gets an empty ImageView as its custom view, so only the label and detail text
        // show.
        ImageView imageView = new ImageView(this);
        final KProgressHUD tipView = new KProgressHUD(this);
        tipView.setCustomView(imageView);
        tipView.setLabel(tip);
        tipView.setDetailsLabel(detail);
        tipView.show();
        // new Handler() binds to the calling thread's looper, so this method must run on a thread
        // that has one, such as the main thread; the tip closes after 1.8 s.
        tipHandler = new Handler();
        tipHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipView.dismiss();
            }
        }, 1800L);
    }

    public final void startPlayback() {
        // A FilterBuffer is built only when none exists; an existing one is reused at its current
        // position, which edits set through syncPlayerPosition.
        if (this.streamPlayer == null) {
            RMPrjStream[] streams = this.project.getStreams();
            FilterBuffer filterBuffer = new FilterBuffer(this.filter, streams);
            this.streamPlayer = filterBuffer;
            // With no audio in the streams, the buffer is stopped and dropped, but the player is
            // still told to play and the state still becomes play.
            if (filterBuffer.source.totalLength <= 0L) {
                filterBuffer.stopSource();
                this.streamPlayer = null;
            } else {
                filterBuffer.listener = new OldPlayerEventCallback(this);
                // Order matters here: seek to the head cursor, flush audio already queued in the
                // player, then start reading, so that no stale samples play.
                this.streamPlayer.seek(getPlayCursor());
                this.player.flush();
                this.streamPlayer.start();
            }
        }
        this.player.play();
        this.playState = PlayState.play;
    }

    public final void stopPlayback() {
        // The state changes before the pause, and the streams are then reopened, so that the next
        // play reads the project as it is now.
        this.playState = PlayState.stop;
        this.player.pause();
        updateStreamsInPlayer();
    }

    public final void finishRecording() {
        playState = PlayState.stop;
        Recorder recorder = this.recorder;
        Recorder.State state = recorder.state;
        // Only a paused or running recorder needs stopping; it is asked to stop, and this thread
        // polls its finished flag every 10 ms, ignoring interrupts.
        if (state == Recorder.State.pause || state == Recorder.State.recording) {
            recorder.stopRequested = true;
            // wait until the recorder has finished
            while (!recorder.finished) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                }
            }
            // Marking the recorder del after it finishes keeps this block from running again for
            // the same recorder.
            recorder.state = Recorder.State.del;
        }
        String recordFilePath = this.recorder.path;
        // Inserts the recorded file into the project at saveOffset and runs the usual refresh
        // after an edit.
        saveAs(filePath);
        // Head cursor drawing, track touches and scroll touches are turned back on for editing.
        this.trackView.setShowHeadCursor(Boolean.TRUE);
        this.trackView.setEnabled(true);
        this.trackScrollView.setActionTouch(true);
        refreshAll();
    }

    public String formatTwoDecimals(float value) {
        // String.format here uses the default locale, so the decimal separator can be a comma.
        return String.format("%.02f", value);
    }

    public final boolean hasSelection() {
        if (this.project == null) {
            return false;
        }
        long cursor = this.project.getLength();
        // There is a selection when its begin and end differ and the project holds at least one
        // sample.
        boolean hasRange = this.project != null && this.project.getSelBegin() != this.project.getSelEnd();
        return hasRange && cursor > 0L;
    }

    public final boolean canRecord() {
        // True only while stopped or paused, and only with more than half a second of audio; it
        // gates toolButton7.
        return this.playState != PlayState.play && this.playState != PlayState.record && hasAudio();
    }

    public final boolean hasAudio() {
        // 22050 samples is half a second at 44100 per second; shorter projects count as having no
        // audio for playback controls and export.
        return this.project.getLength() > 22050L;
    }

    public boolean isValidAudioFile(String path) {
        // Each failed check shows its own tip: a missing file, an unreadable format, or fewer than
        // 11025 frames (a quarter second at 44.1 kHz).
        if (!new File(path).exists()) {
            showFloatingTip(getString(R.string.audio_file_missing), null);
            return false;
        }
        AudioFile audioFile = new AudioFile(path);
        if (!audioFile.isValid()) {
            showFloatingTip(getString(R.string.invalid_audio_file), null);
            return false;
        }
        // When sourceFormat is null, the length check is skipped and the file passes.
        if (audioFile.sourceFormat != null && audioFile.getFrameCount() < 11025L) {
            showFloatingTip(getString(R.string.audio_too_short), null);
            return false;
        }
        return true;
    }

    public final void setButtonEnabled(ImageButton imageButton, boolean enabled) {
        // A disabled button is also drawn at half opacity, so the greyed look follows the enabled
        // state.
        float alpha = enabled ? 1.0f : 0.5f;
        imageButton.setEnabled(enabled);
        imageButton.setAlpha(alpha);
    }

    public final void showAacConvertDialog(String sourcePath, String targetPath, String displayName) {
        // Converts sourcePath into targetPath behind a progress dialog; the dialog's button goes
        // to OldExportCancelClickListener with the exporter, and the result goes to
        // OldExportResultCallback with displayName.
        AudioExporter audioExporter = new AudioExporter(sourcePath, targetPath);
        String message = getString(R.string.converting);
        OldExportCancelClickListener confirmListener = new OldExportCancelClickListener(this, audioExporter);
        View contentView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_progress, null);
        ProgressDialog progressDialog = new ProgressDialog(this, R.style.AppDialog);
        progressDialog.addContentView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Window window = progressDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The dialog is 90% of the screen width and cannot be dismissed by touching outside or
        // pressing back.
        attributes.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9f);
        progressDialog.getWindow().setAttributes(attributes);
        if (message != null) {
            TextView titleView = progressDialog.titleView;
            if (titleView != null) {
                titleView.setText(message);
            }
        }
        progressDialog.buttonListener = confirmListener;
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        audioExporter.export(new OldExportResultCallback(this, progressDialog, displayName));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The fallback extension, kept only when the returned URI has no path.
        String extension = ".unk";
        switch (requestCode) {
            // 2000 carries a plain file path in "audioFile", which importFile validates and copies
            // into the project directory.
            case 2000:
                if (resultCode == RESULT_OK && intent != null) {
                    importFile(intent.getStringExtra("audioFile"));
                }
                break;
            // 2001 copies a content URI into the project directory under a random UUID name,
            // keeping the extension from the URI path.
            case 2001:
                if (resultCode == RESULT_OK && intent != null) {
                    Uri data = intent.getData();
                    ParcelFileDescriptor parcelFileDescriptor;
                    try {
                        parcelFileDescriptor = getContentResolver().openFileDescriptor(data, "r");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Log.e("MainActivity", "File not found.");
                        return;
                    }
                    String path = data.getPath();
                    // When the URI has no path, a random UUID serves as the display name.
                    String displayName = UUID.randomUUID().toString();
                    if (path != null) {
                        extension = getExtension(path);
                        displayName = path.substring(path.lastIndexOf("/") + 1);
                    }
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    FileInputStream fileInputStream = new FileInputStream(fileDescriptor);
                    String target = getProjectDir() + "/" + UUID.randomUUID().toString() + extension;
                    FileUtils.saveStreamToFile(fileInputStream, target);
                    // The import runs only if the copy actually produced the target file.
                    if (new File(target).exists()) {
                        importAudioFile(target, displayName);
                    }
                }
                break;
            // 2002 works like 2001, but takes the name and extension from the document's display
            // name first, falling back to the URI path, then to a UUID.
            case 2002:
                if (resultCode == RESULT_OK && intent != null) {
                    Uri data = intent.getData();
                    ParcelFileDescriptor openFileDescriptor;
                    try {
                        openFileDescriptor = getContentResolver().openFileDescriptor(data, "r");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        break;
                    }
                    String displayName = DocumentFile.fromSingleUri(this, data).getName();
                    String uriPath = data.getPath();
                    if (displayName.length() > 0) {
                        extension = PathManager.getInstance().getExtension(displayName);
                    } else if (uriPath != null) {
                        extension = PathManager.getInstance().getExtension(uriPath);
                        displayName = uriPath.substring(uriPath.lastIndexOf("/") + 1);
                    } else {
                        displayName = UUID.randomUUID().toString();
                    }
                    FileDescriptor fileDescriptor = openFileDescriptor.getFileDescriptor();
                    FileInputStream fileInputStream = new FileInputStream(fileDescriptor);
                    // This case builds the target from ProjectManager's project directory instead
                    // of getProjectDir, so no directory is created here.
                    String target = ProjectManager.getInstance().getProjectDir() + "/" + UUID.randomUUID().toString() + extension;
                    FileUtils.saveStreamToFile(fileInputStream, target);
                    if (new File(target).exists()) {
                        importAudioFile(target, displayName);
                    }
                }
                break;
            // 2003 imports as AAC: before Android Q the URI is resolved to a file path, validated
            // and converted in the foreground; from Q on it is read on a background thread.
            case 2003:
                if (resultCode == RESULT_OK && intent != null) {
                    Uri data = intent.getData();
                    String target = ProjectManager.getInstance().getProjectDir() + "/" + UUID.randomUUID().toString() + ".aac";
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        String path = FileUtils.getPathFromUri(this, data);  //获取 PATH
                        String name = path.substring(path.lastIndexOf("/") + 1);
                        if (!isValidAudioFile(path)) {
                            break;
                        }
                        showAacConvertDialog(path, target, name);
                        break;
                    }
                    // ImportFileTask reports through OldClipExportHandler, which holds this target
                    // path through the PendingSaveHolder, while the HUD spins without a cancel
                    // option.
                    PendingSaveHolder pendingSaveHolder = new PendingSaveHolder(this, target);
                    String message = getString(R.string.loading);
                    KProgressHUD importHud = new KProgressHUD(this);
                    importHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                    importHud.setLabel(message);
                    importHud.setMaxProgress(100);
                    importHud.setCancellable(false);
                    importHud.show();
                    Handler handler = new Handler(new OldClipExportHandler(pendingSaveHolder));
                    new Thread(new ImportFileTask(this, data, importHud, handler)).start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        AlertView dialog = this.pendingDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.pendingDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        int latency = 0;
        // Both the title and the project come from outside: the title from the "model" extra, and
        // the project and filter from ProjectManager.
        supportActionBar.setDisplayShowHomeEnabled(false);
        setTitle(((ClipListModel) getIntent().getSerializableExtra("model")).fileName);
        try {
            ViewConfiguration viewConfiguration = ViewConfiguration.get(this);
            // Clearing ViewConfiguration's private sHasPermanentMenuKey makes the action bar show
            // its overflow menu on devices with a hardware menu key; any failure is ignored.
            Field declaredField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (declaredField != null) {
                declaredField.setAccessible(true);
                declaredField.setBoolean(viewConfiguration, false);
            }
        } catch (Exception e) {
        }
        RMPrj prj = ProjectManager.getInstance().getProject();
        this.project = prj;
        // The filter is loaded only for an open project, so filter may stay null; onStart checks
        // for that.
        if (prj != null && prj.isOpen()) {
            this.filter = ProjectManager.getInstance().getFilter();
        }
        setContentView(R.layout.activity_bravinix);
        this.editTool = findViewById(R.id.clip_tool_view);
        this.trackScrollView = findViewById(R.id.clip_trackscrollview);
        this.trackView = findViewById(R.id.clip_trackview);
        this.transportView = findViewById(R.id.clip_transport);
        this.topTimeLine = findViewById(R.id.clip_timeline_top);
        // Orientation 0 is the top timeline and 1 the bottom one; both share one
        // OldTimeLineCallback.
        this.topTimeLine.orientation = 0;
        this.bottomTimeLine = findViewById(R.id.clip_timeline_bottom);
        this.bottomTimeLine.orientation = 1;
        this.filterText = findViewById(R.id.clip_effect_summary);
        this.effectText = findViewById(R.id.clip_speed_summary);

        if (this.trackView != null) {
            this.trackView.data = new ClipWaveformProvider(this, this);
        }
        if (this.trackScrollView != null) {
            this.trackScrollView.setDelegate(new OldTrackScrollListener(this));
        }
        OldTimeLineCallback listener = new OldTimeLineCallback(this);
        if (this.topTimeLine != null) {
            this.topTimeLine.callback = listener;
        }
        if (this.bottomTimeLine != null) {
            this.bottomTimeLine.callback = listener;
        }

        // Button map: 1 undo, 2 redo, 3 filter, 4 volume, 5 tempo, 6 pitch, 7 noise reduction, 8
        // delete, 9 action sheet; on the transport bar, stop toggles playback, rewind rewinds,
        // forward records, and play does nothing.
        this.editTool.toolButton9.setOnClickListener(new ActionSheetClickListener(this));
        this.editTool.toolButton2.setOnClickListener(new RedoClickListener(this));
        this.editTool.toolButton1.setOnClickListener(new UndoClickListener(this));
        this.editTool.toolButton3.setOnClickListener(new OldFilterClickListener(this));
        this.editTool.toolButton4.setOnClickListener(new OldVolumeClickListener(this));
        this.editTool.toolButton5.setOnClickListener(new OldTempoClickListener(this));
        this.editTool.toolButton6.setOnClickListener(new OldPitchClickListener(this));
        this.editTool.toolButton7.setOnClickListener(new OldNoiseReductionToolListener(this));
        this.editTool.toolButton8.setOnClickListener(new ClipDeleteClickListener(this));
        this.transportView.stopButton.setOnClickListener(new PlayControlClickListener(this));
        this.transportView.rewindButton.setOnClickListener(new OldRewindClickListener(this));
        this.transportView.forwardButton.setOnClickListener(new RecordClickListener(this));
        this.transportView.playButton.setOnClickListener(new NoOpClickListener(this));

        this.player = new AudioTrackPlayer();
        // PcmDataProvider gives the player its audio source for this activity.
        this.player.source = new PcmDataProvider(this);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // getOutputLatency is not public API, so it is called through reflection
        try {
            // The argument 3 is AudioManager.STREAM_MUSIC; if the call fails, the latency stays 0.
            Method method = audioManager.getClass().getMethod("getOutputLatency", int.class);
            latency = (Integer) method.invoke(audioManager, 3);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
        }
        this.outputLatency = latency;
        RMBannerAD adView = findViewById(R.id.adView);
        if (adView != null) {
            adView.setupADUnitID("ca-app-pub-0000000000000000/0000000000");
            // A purchase removes the ad; otherwise it loads only when ads are enabled, and is left
            // untouched in any other case.
            if (AppSettings.getInstance().purchased) {
                adView.removeAd();
            } else if (AppSettings.getInstance().adsEnabled) {
                adView.loadAd();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new MenuInflater(this).inflate(R.menu.bravinix_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {    //Clear AllCallBacks
        super.onDestroy();
        // Drops pending uiHandler messages so that no refresh runs against views after destroy.
        this.uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The home button closes the screen unless recording is in progress.
                if (this.playState != PlayState.record) {
                    finish();
                } else {
                    showFloatingTip(getString(R.string.not_while_recording), null);
                }
                break;
            case R.id.menu_select_all:
                // Playback stops before the export dialog opens; the whole project must exceed
                // half a second of audio.
                if (this.playState == PlayState.play) {
                    stopPlayback();
                    refreshAll();
                }
                if (!hasAudio()) {
                    showFloatingTip(getString(R.string.export_too_short), null);
                } else {
                    exportAudio(false);
                }
                break;
            case R.id.menu_export_range:
                if (this.playState == PlayState.play) {
                    stopPlayback();
                    refreshAll();
                }
                // A range export needs both the project and the selection to exceed 22050 samples.
                if (hasAudio() && this.project.getSelEnd() - this.project.getSelBegin() > 22050L) {
                    exportAudio(true);
                } else {
                    showFloatingTip(getString(R.string.export_range_too_short), null);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {      //暂停
        super.onPause();
        if (this.isActive) {
            pausePlayback();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // isRecording is read but not used; only audioLoadPending is restored.
        bundle.getBoolean("isRecording", false);
        this.audioLoadPending = bundle.getBoolean("loadAudioOnCreate", false);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("isRecording", false);
        bundle.putBoolean("loadAudioOnCreate", this.audioLoadPending);
        // Saves the project each time state is saved; the result is not checked.
        ProjectManager.getInstance().saveProject().booleanValue();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.isActive = true;
        // Builds the reverb and chorus summary from the filter each time the screen starts.
        String reverbLabel = String.format("%s:", getString(R.string.fx_reverb_label));
        String offText = getString(R.string.fx_off);
        RMFilter currentFilter = this.filter;
        String reverbText;
        // A preset named "Custom" (for chorus, "CustomPreset") shows its own custom string; any
        // other name is looked up as a string resource of that name, and an empty name shows a
        // placeholder.
        if (currentFilter != null && currentFilter.reverbEnabled) {
            RMReverbFilterInfo reverb = currentFilter.reverbInfo;
            String name = reverb.name;
            reverbText = name.length() > 0
                    ? String.format("%s%s", reverbLabel, name.compareTo("Custom") == 0 ? getResources().getString(R.string.fx_reverb_custom) : getResources().getString(AppHelpers.resourceId(reverb.name, R.string.class)))
                    : String.format("%sxxxxx", reverbLabel);
        } else {
            reverbText = String.format("%s%s", reverbLabel, offText);
        }
        String chorusLabel = String.format("%s:", getResources().getString(R.string.fx_chorus_label));
        String chorusText;
        if (currentFilter != null && currentFilter.chorusEnabled) {
            RMChorusFilterInfo chorus = currentFilter.chorusInfo;
            String name = chorus.name;
            chorusText = name.length() > 0
                    ? String.format("%s%s", chorusLabel, name.compareTo("CustomPreset") == 0 ? getResources().getString(R.string.fx_chorus_custom) : getResources().getString(AppHelpers.resourceId(chorus.name, R.string.class)))
                    : String.format("%sxxxxx", chorusLabel);
        } else {
            chorusText = String.format("%s%s", chorusLabel, offText);
        }
        this.filterText.setText(String.format("%s %s", reverbText, chorusText));
        // The volume, tempo and pitch text is refreshed only when a filter exists.
        if (this.filter != null) {
            updateEffectText();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus, when the scroll view has its width: getViewDuration
        // rebuilds zoomScale from it before relayout and scrolling.
        if (hasFocus && this.needsInit) {
            this.trackScrollView.getMeasuredWidth();
            this.trackScrollView.getMeasuredHeight();
            getViewDuration();
            relayout();
            scrollToCursor();
            this.needsInit = false;
            // A "filePath" extra is imported 100 ms later through delayedHandler, after the first
            // layout pass.
            final String stringExtra = getIntent().getStringExtra("filePath");
            if (stringExtra != null) {
                this.delayedHandler = new Handler();
                this.delayedHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BraviNixActivityOld.this.importFile(stringExtra);
                    }
                }, 100L);
            }
        }
    }

    public final void importAudioFile(String path, String displayName) {
        // An AudioProcessor that is not ready shows a failure tip and nothing is imported.
        final AudioProcessor audioProcessor = new AudioProcessor(path);
        if (!audioProcessor.ready) {
            showFloatingTip(getString(R.string.file_open_failed), "");
            return;
        }
        String message = getString(R.string.importing);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The dialog button only raises the processor's cancelled flag; the processor is
                // expected to notice it.
                audioProcessor.cancelled = Boolean.TRUE;
            }
        };
        View contentView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_progress, null);
        ProgressDialog progressDialog = new ProgressDialog(this, R.style.AppDialog);
        progressDialog.addContentView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Window window = progressDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9f);
        progressDialog.getWindow().setAttributes(attributes);
        if (message != null) {
            TextView titleView = progressDialog.titleView;
            if (titleView != null) {
                titleView.setText(message);
            }
        }
        progressDialog.buttonListener = cancelListener;
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // ImportProgressListener drives the dialog and, when done, posts ImportDoneRunnable, which
        // inserts the result at the head cursor.
        audioProcessor.start(new ImportProgressListener(this, progressDialog, path, displayName));
    }

    /**
     * Returns the extension with its dot from the last path segment; for example, "/x/song.mp3"
     * gives ".mp3". A path with no slash or no dot in its last segment gives an empty string.
     */
    public String getExtension(String path) {   //get extension
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int slashIndex = path.lastIndexOf("/");
        if (slashIndex != -1) {
            String fileName = path.substring(slashIndex + 1);
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex != -1) {
                return fileName.substring(dotIndex);
            }
        }
        return "";
    }

    /**
     * Playback starts and resumes from the project's head cursor.
     */
    public final long getPlayCursor() {
        return this.project.getHeadCursor();
    }

    /**
     * Returns the page range in samples; as a side effect it rebuilds zoomScale as the page range
     * over the view width in dp, and calls refreshAll when the scale moved by more than 1e-5.
     */
    public final long getViewDuration() {    //刷新ZoomScale
        RMPrj rmPrj = this.project;
        if (rmPrj != null) {
            long pageRange = rmPrj.getPageRange();
            int screenWidth = this.trackScrollView.getWidth();
            // Before layout the width is 0, and zoomScale is left as it was.
            if (screenWidth > 0) {
                double newScale = (float) pageRange / AppHelpers.pxToDp(this, screenWidth);
                if (Math.abs(this.zoomScale - newScale) > 1.0E-5d) {
                    this.zoomScale = newScale;
                    refreshAll();
                }
            }
            return pageRange;
        }
        return 0L;
    }

    public final String getProjectDir() {
        // The project directory is the audio directory plus the project name; mkdir creates only
        // its last level.
        String projectDir = PathManager.getInstance().getAudioDir() + "/" + this.project.getName();
        File file = new File(projectDir);
        if (!file.exists()) {
            file.mkdir();
        }
        return projectDir;
    }

    /**
     * The source file is copied under a random UUID name with its extension, while the display
     * name is the original file name.
     */
    public void importFile(String importFilePath) {
        Log.e("BraviNix", importFilePath);
        if (!isValidAudioFile(importFilePath)) {
            return;
        }
        String extension = getExtension(importFilePath);
        String fileName = importFilePath.substring(importFilePath.lastIndexOf("/") + 1);
        String target = getProjectDir() + "/" + UUID.randomUUID().toString() + extension;
        if (!new File(importFilePath).exists()) {
            return;
        }
        FileUtils.copyFile(importFilePath, target);
        importAudioFile(target, fileName);
    }

    public final void exportAudio(final boolean selectionOnly) {
        if (this.project == null) {
            return;
        }
        // Example: 441,000 samples times 1000 over 44100 is 10,000 ms.
        final long durationMs = selectionOnly
                ? (this.project.getSelEnd() - this.project.getSelBegin()) * 1000L / 44100L
                : this.project.getLength() * 1000L / 44100L;
        String namePrefix = getString(R.string.export_name_prefix);
        Date date = new Date(System.currentTimeMillis());
        // The default name is the prefix string plus a yy-MM-dd-HH-mm-ss timestamp, which the user
        // can edit.
        String defaultName = namePrefix + new SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(date);
        View contentView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_export_settings, null);
        final ExportSettingsDialog exportSettingsDialog = new ExportSettingsDialog(this, R.style.AppDialog);     //皮肤
        exportSettingsDialog.addContentView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        exportSettingsDialog.initViews();
        Window window = exportSettingsDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9f);
        exportSettingsDialog.getWindow().setAttributes(attributes);
        if (defaultName != null) {
            exportSettingsDialog.nameField.setText(defaultName);
            exportSettingsDialog.nameField.setHint(defaultName);
        }
        exportSettingsDialog.durationMs = durationMs;
        exportSettingsDialog.updateInfo();
        exportSettingsDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fileName = exportSettingsDialog.getFileName();
                AppPrefs.AudioQuality audioQuality = exportSettingsDialog.quality;
                AppPrefs.RecordFormat recordFormat = exportSettingsDialog.format;
                String recordDir = PathManager.getInstance().getRecordDir();
                // The output file gets a random UUID name in the record directory, with the chosen
                // format's label as extension.
                String outputName = UUID.randomUUID().toString() + "." + recordFormat.label;
                String outputPath = recordDir + "/" + outputName;
                BraviNixActivityOld activity = BraviNixActivityOld.this;
                RMPrjStream[] streams;
                if (selectionOnly) {
                    RMPrj rmPrj = activity.project;
                    // A selection export asks the project for the streams of the selected range
                    // only.
                    streams = rmPrj.GetSelRangeAudioStreamModel(RMPrjStream.class, rmPrj.handle);
                } else {
                    streams = activity.project.getStreams();
                }
                String message = activity.getString(R.string.exporting);
                KProgressHUD exportHud = new KProgressHUD(activity);
                exportHud.setStyle(KProgressHUD.Style.PIE_DETERMINATE);
                exportHud.setLabel(message);
                exportHud.setMaxProgress(100);
                exportHud.setCancellable(false);
                exportHud.show();
                // OldExportProgressHandler updates the pie HUD from messages sent during the
                // export.
                Handler handler = new Handler(new OldExportProgressHandler(activity, exportHud));
                // The export task gets filter.copy() rather than the live filter field, or a
                // neutral filter when there is none.
                RMFilter exportFilter = activity.filter != null ? activity.filter.copy() : new RMFilter();
                new AudioExportTask(streams, exportFilter, outputPath, recordFormat, audioQuality).start(new OldClipExportListener(activity, fileName, recordFormat, durationMs, exportHud, handler));
                // The settings dialog closes right after the export task starts; the HUD shows the
                // progress from then on.
                exportSettingsDialog.dismiss();
            }
        });
        exportSettingsDialog.show();
    }

    public final void saveAs(String path) {
        if (this.project == null) {
            return;
        }
        // The same path is passed as both the file and its name.
        this.project.insertAudio(path, path, this.saveOffset);
        sendSaveChangeNotice();
        if (this.playState == PlayState.play || this.playState == PlayState.pause) {
            stopPlayback();
        }
        // The relayout message is built first but sent last, so it runs after the streams are
        // reopened and the player has been sought.
        Message message = new Message();
        message.what = 0;
        updateStreamsInPlayer();
        syncPlayerPosition();
        uiHandler.sendMessage(message);
    }

    public final void applyNoiseReduction(String path) {
        if (project == null) {
            return;
        }
        // The active object is replaced by the file at path, with the label "AudioNR" and code 41,
        // then the usual edit refresh follows.
        project.ReplaceActObjWithFile(project.handle, path, "AudioNR", 41);
        sendSaveChangeNotice();
        Message message = new Message();
        message.what = 0;
        updateStreamsInPlayer();
        syncPlayerPosition();
        uiHandler.sendMessage(message);
    }

    public final void pausePlayback() {
        // The FilterBuffer and its position are kept, so a later startPlayback resumes where this
        // left off.
        this.playState = PlayState.pause;
        this.player.pause();
    }

    public final void syncPlayerPosition() {
        // Without a stream player there is nothing to seek; the next startPlayback seeks the new
        // buffer to the head cursor itself.
        if (this.streamPlayer != null) {
            long dataPos = getPlayCursor();
            streamPlayer.seek(dataPos);
        }
    }

    public interface BraviNixCallback {
    }

    /**
     * stop and pause enable the same transport buttons; record blocks editing, leaving the screen
     * and the time label updates.
     */
    public enum PlayState {
        stop,
        play,
        pause,
        record
    }
}
