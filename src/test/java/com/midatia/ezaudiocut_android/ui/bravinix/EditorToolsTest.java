/*
 * Exercises the editor's effect tools (gain, tempo, pitch, noise reduction, the effects screen and
 * the mic settings dialog) on a 10 s tone clip opened from the app's start. Ad-gated tools pass
 * through watchAd first. The resulting dialog or activity is taken from Robolectric's
 * latest-dialog or started-activity records and driven through its seek bars, presets and
 * switches. Results are read from ed.filter, the summary text views, the audio the Speaker shadow
 * captured, and exported or recorded files. The Codecs shadow lets one test make encoder creation
 * fail, so that failure path can be seen.
 */
package com.midatia.ezaudiocut_android.ui.bravinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.midatia.core.RMPrjStream;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.filter.FilterActivity;
import com.midatia.ezaudiocut_android.ui.filter.FilterPresetView;
import com.midatia.ezaudiocut_android.ui.filter.RMVolumeSliderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import app.audio.edit.PathManager;
import app.audio.editor.record.AppPrefs;
import app.audio.editor.record.ProjectManager;
import app.audio.encode.AudioRecorder;
import app.bravinix.listeners.VolumeSettingsDialog;
import app.effect.PitchDialog;
import app.effect.ReverbFragment;
import app.effect.ValueSeekDialog;
import app.ui.ad.AdDialog;

/** The editor's tools, from the app's start, on a clip made by "edit" of a 10 s tone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.Speaker.class, Device.Mic.class, Device.Container.class})
public class EditorToolsTest {
    private static final int TEN_S = 441000;

    // A fresh app start and a new editor on each call.
    private static BraviNixActivity open() throws Exception {
        return Device.rapidEdit(Device.start(), TEN_S).get();
    }

    /** The rewarded gate: "watch", then the ad plays to its end. */
    private static void watchAd() {
        ((AdDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        // Idles after confirming, then dismisses the ad and idles again, so the gated action runs
        // and the next getLatestDialog returns the tool's own dialog.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
    }

    /** The user drags the bar to tick. */
    private static void slide(SeekBar bar, int tick) {
        // setProgress reports fromUser as false, so the listener is also called directly with
        // true, as a user's drag would call it.
        bar.setProgress(tick);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, tick, true);
    }

    private static short sample(byte[] pcm, int i) {
        // Reads sample i as little-endian signed 16-bit: the low byte is masked to unsigned and
        // the high byte sign-extends through the shift. For example, bytes 0x80 and 0x3E give
        // 0x3E80 = 16000.
        return (short) ((pcm[2 * i] & 255) | pcm[2 * i + 1] << 8);
    }

    /** What the speaker played for the given frames from now on. */
    private static byte[] play(BraviNixActivity ed, int frames) throws Exception {
        // Measures from the capture's current size, because audio from earlier playback stays in
        // it. The stop button toggles playback on, the helper waits for frames × 4 bytes, then
        // toggles it off.
        int from = Device.Speaker.heard.size();
        ed.transport.stopButton.performClick();
        Device.waitFor(() -> Device.Speaker.heard.size() >= from + frames * 4);
        ed.transport.stopButton.performClick();
        return Arrays.copyOfRange(Device.Speaker.heard.toByteArray(), from, from + frames * 4);
    }

    @Test
    public void volumeGainScalesTheWaveformAndWhatPlays() throws Exception {
        BraviNixActivity ed = open();
        byte[] tone = Files.readAllBytes(new File(ed.project.getStreams()[0].filePath).toPath());
        ed.tool.toolButton4.performClick();
        ValueSeekDialog gain = (ValueSeekDialog) ShadowDialog.getLatestDialog();
        // On this bar, tick 25 gives a gain of 1.5.
        slide(gain.valueSeekBar.seekBar, 25);
        assertEquals(1.5f, ed.filter.volume, 0);
        String label = ed.getString(R.string.fx_main_gain_label);
        // The dialog title, its value text and the editor's summary all show the gain.
        assertEquals(Arrays.asList(label, "1.50", label + ":1.50"), Arrays.asList(((TextView) gain.findViewById(R.id.text_title)).getText().toString(),
                gain.valueView.getText().toString(), ed.speedSummaryView.getText().toString()));
        float[] peaks = new float[100];
        ed.trackView.data.fillPeaks(peaks, 0, 100, 100);
        // The drawn peaks follow the gain: 1.5 × 16000 / 32767 ≈ 0.732.
        assertEquals(1.5 * 16000 / 32767, peaks[99], 0.01);
        byte[] heard = play(ed, 4410);
        // All 8820 samples heard (4410 stereo frames) must equal the tone's samples times 1.5,
        // rounded; tone sample 22 is byte 44, the first past the header.
        for (int i = 0; i < 4410 * 2; i++) assertEquals(Math.round(1.5f * sample(tone, 22 + i)), sample(heard, i));

        // The confirm button resets the gain to 1 and clears the summary.
        gain.confirmButton.performClick();
        assertEquals(1f, ed.filter.volume, 0);
        assertEquals("", ed.speedSummaryView.getText().toString());
    }

    @Test
    public void tempoChangesTheExportedLength() throws Exception {
        BraviNixActivity ed = open();
        ed.tool.toolButton5.performClick();
        watchAd();
        ValueSeekDialog tempo = (ValueSeekDialog) ShadowDialog.getLatestDialog();
        // On the tempo bar, tick 60 gives speed 2 while the volume stays 1; the title uses
        // fx_gain_change_label.
        slide(tempo.valueSeekBar.seekBar, 60);
        assertEquals(Arrays.asList(2f, 1f), Arrays.asList(ed.filter.speed, ed.filter.volume));
        String label = ed.getString(R.string.fx_gain_change_label);
        assertEquals(Arrays.asList(label, " " + label + ":2.00"), Arrays.asList(((TextView) tempo.findViewById(R.id.text_title)).getText().toString(),
                ed.speedSummaryView.getText().toString()));
        tempo.dismiss();

        File wav = new File(PathManager.getInstance().getRecordDir(), Device.exportWav(ed).uuid + ".wav");
        // At double speed the 10 s export holds about 220500 frames: the file length minus the
        // 44-byte header, over 4 bytes per frame, within 1024 frames.
        assertEquals(TEN_S / 2, (wav.length() - 44) / 4, 1024);
    }

    @Test
    public void pitchAppliesEachChangeLiveAndNamesTheSemitone() throws Exception {
        BraviNixActivity ed = open();
        ed.tool.toolButton6.performClick();
        watchAd();
        PitchDialog pitch = (PitchDialog) ShadowDialog.getLatestDialog();
        // Before any change, the dialog shows a ratio of 1.00 with the note C.
        assertEquals(Arrays.asList(ed.getString(R.string.fx_pitch_label), "1.00(C)"), Arrays.asList(shadowOf(pitch).getTitle(), pitch.messageView.getText().toString()));
        // Playback starts before the slider moves, so the pitch change must apply to audio that is
        // already playing.
        ed.transport.stopButton.performClick();
        slide(pitch.slider, 14);
        // Tick 14 is +2 semitones: a ratio of 2^(2/12) ≈ 1.1225, shown as 1.12 with the note D.
        assertEquals(Math.pow(2, 2 / 12.0), ed.filter.pitch, 1e-6);
        assertEquals(Arrays.asList("1.12(D)", " " + ed.getString(R.string.fx_pitch_label) + ":+1.12(D) "),
                Arrays.asList(pitch.messageView.getText().toString(), ed.speedSummaryView.getText().toString()));
        int from = Device.Speaker.heard.size();
        Device.waitFor(() -> Device.Speaker.heard.size() >= from + 44100 * 4);
        ed.transport.stopButton.performClick();
        // Skips the first half second heard and keeps the next 22050 frames, half a second.
        byte[] heard = Arrays.copyOfRange(Device.Speaker.heard.toByteArray(), from + 22050 * 4, from + 44100 * 4);
        int rises = 0;
        // Counts rising zero crossings on the left channel (even sample indices). Over half a
        // second, twice the count is the frequency, expected at 440 × 1.1225 ≈ 493.9 Hz within 6.
        for (int i = 1; i < 22050; i++) if (sample(heard, 2 * i - 2) < 0 && sample(heard, 2 * i) >= 0) rises++;
        assertEquals("the tone two semitones up", 440 * Math.pow(2, 2 / 12.0), rises * 2.0, 6);
    }

    // toolButton7 is ad-gated and asks for confirmation with the audio_release message before it
    // runs.
    private static void reduceNoise(BraviNixActivity ed) {
        ed.tool.toolButton7.performClick();
        watchAd();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ed.getString(R.string.audio_release), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The phone's media codecs, whose encoders can be missing. */
    @Implements(MediaCodec.class)
    public static class Codecs extends ShadowMediaCodec {
        /**
         * Static, so it outlives a single call; a test sets it only around the step that must fail
         * and clears it right afterwards.
         */
        static boolean noEncoder;

        @Override
        @Implementation
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            // raise throws the checked IOException through the unchecked cast, with its type
            // parameter bound to RuntimeException, so the shadowed constructor keeps its
            // signature.
            if (encoder && noEncoder) Codecs.<RuntimeException>raise(new IOException("no encoder for " + name));
            super.__constructor__(name, nameIsType, encoder);
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void raise(Throwable e) throws E {
            throw (E) e;
        }
    }

    @Test
    @Config(shadows = Codecs.class)
    public void noiseReductionReplacesTheClipUndoablyOrToastsItsFailure() throws Exception {
        BraviNixActivity ed = open();
        String tone = ed.project.getStreams()[0].filePath;
        Codecs.noEncoder = true;
        // Without an encoder the reduction fails: a toast appears, no dialog is left showing, and
        // the clip keeps its tone stream.
        reduceNoise(ed);
        Codecs.noEncoder = false;
        assertEquals(ed.getString(R.string.MSG_NR_NotImplement), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(tone, ed.project.getStreams()[0].filePath);

        // With encoders available, a progress dialog shows until the work finishes. The clip then
        // becomes a single NR_<uuid>.aac stream of about the same length (within 1024 frames), and
        // undo restores the tone file.
        reduceNoise(ed);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Device.waitFor(() -> !progress.isShowing());
        RMPrjStream[] streams = ed.project.getStreams();
        assertEquals(1, streams.length);
        assertTrue(new File(streams[0].filePath).getName().matches("NR_[-0-9a-f]{36}\\.aac"));
        assertEquals(TEN_S, ed.project.getLength(), 1024);
        ed.tool.toolButton1.performClick();
        assertEquals(tone, ed.project.getStreams()[0].filePath);
    }

    /** The effects screen that the tool opens after the ad. */
    private static ActivityController<FilterActivity> effects(BraviNixActivity ed) {
        ed.tool.toolButton3.performClick();
        watchAd();
        // The started intent is only recorded, so it is replayed into a FilterActivity controller
        // and set up by hand.
        Intent started = shadowOf(ed).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FilterActivity.class, started).setup();
    }

    private static void pick(FilterPresetView presets, String name) {
        // Scrolls the named row into view, so that a view holder exists for it, then clicks it.
        int row = presets.presets.indexOf(name);
        presets.recyclerView.scrollToPosition(row);
        ShadowLooper.idleMainLooper();
        presets.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void theEffectsScreenSetsReverbAndChorusThatPlayAndStayWithTheClip() throws Exception {
        ActivityController<BraviNixActivity> editor = Device.rapidEdit(Device.start(), TEN_S);
        BraviNixActivity ed = editor.get();
        // Half a second of playback without effects, kept for the comparison at the end.
        byte[] dry = play(ed, 4410);
        FilterActivity fx = effects(ed).get();
        ReverbFragment reverb = fx.filterFragment;
        pick(reverb.presetView, "Cathedral");
        // Cathedral sets the reverb's internal name and shows a room size of 90.
        assertEquals(Arrays.asList("reverb_cathedral", "90"), Arrays.asList(ed.filter.reverbInfo.name, reverb.roomSizeBar.valueText.getText().toString()));
        // Editing the room size to 40 selects the custom reverb at index 1 and makes it the
        // filter's reverb; its pre-delay stays at 16.
        slide(reverb.roomSizeBar.seekBar.seekBar, 40);
        assertEquals("an edit makes the custom reverb from the preset", 1, reverb.presetView.getSelectIndex());
        assertSame(ed.filter.customReverbInfo, ed.filter.reverbInfo);
        assertEquals(Arrays.asList(40f, 16f), Arrays.asList(ed.filter.reverbInfo.mRoomSize, ed.filter.reverbInfo.mPreDelay));
        pick(reverb.presetView, "Church hall");
        fx.segmentedGroup.check(R.id.chorus);
        ShadowLooper.idleMainLooper();
        pick(fx.paramFragment.presetView, "Deep");
        fx.backButton.performClick();
        assertTrue(fx.isFinishing());
        // Finishing FilterActivity and restarting the editor makes the editor show the new effect
        // summary.
        editor.pause().stop().restart().resume();
        assertEquals("Reverb:Church hall Chorus:Deep", ed.effectSummaryView.getText().toString());
        ed.setHeadCursorPosition(0);
        assertFalse("what plays is no longer the dry tone", Arrays.equals(dry, play(ed, 4410)));

        // Saves the project, drops the cached filter and reads it back through getFilter, so the
        // names come from the saved project.
        ProjectManager.getInstance().saveProject();
        ProjectManager.getInstance().filter = null;
        assertEquals("reverb_church_hall", ProjectManager.getInstance().getFilter().reverbInfo.name);
        assertEquals("chorus_deep", ProjectManager.getInstance().getFilter().chorusInfo.name);
        // The reopened effects screen selects Church hall, at index 2 + 7 = 9.
        assertEquals("the reloaded preset is the one selected", 2 + 7, effects(ed).get().filterFragment.presetView.getSelectIndex());
    }

    @Test
    public void theEffectsScreenRecreatedHoldsEachEffectOnce() throws Exception {
        // After switching to the chorus tab and recreating the activity, there must be exactly two
        // fragments, reverb then chorus, with neither added twice.
        ActivityController<FilterActivity> effects = effects(open());
        effects.get().segmentedGroup.check(R.id.chorus);
        ShadowLooper.idleMainLooper();
        FilterActivity fx = effects.recreate().get();
        assertEquals(Arrays.asList(fx.filterFragment, fx.paramFragment), fx.getSupportFragmentManager().getFragments());
    }

    @Test
    public void theMicSettingsShowTheDevicesAndReachTheRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The AudioTrack shadow routes output to the built-in speaker, and no wired headset is
        // listed as an output yet.
        ShadowAudioTrack.setRoutedDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build());
        BraviNixActivity ed = open();
        // Starts recording and lets the mic supply a second; the record button then opens the mic
        // settings dialog.
        ed.transport.forwardButton.performClick();
        Device.Mic.allowed.set(44100);
        ed.transport.recordButton.performClick();
        VolumeSettingsDialog mic = (VolumeSettingsDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(ed.getString(R.string.input_device) + ": " + ed.getString(R.string.audioDeviceWiredHeadset) + "(" + Build.MODEL + ")",
                        ed.getString(R.string.output_device) + ": " + ed.getString(R.string.audioDeviceBuildInSpeaker) + "(" + Build.MODEL + ")"),
                Arrays.asList(mic.labelText.getText().toString(), mic.micSwitch.titleText.getText().toString()));
        Device.waitFor(() -> mic.leftMeter.progress > 0 && mic.rightMeter.progress > 0);
        // Meter progress is 1 + dB / 90, taking the dB from the mic level 12000 of 32767:
        // 20·log10(0.366) ≈ −8.72 dB, which gives about 0.903.
        assertEquals("the mic's level in dB", 1 + 20 * Math.log10(12000 / 32767.0) / 90, mic.leftMeter.progress, 0.01);

        RMVolumeSliderView slider = mic.gainSlider.volumeSlider;
        long t = SystemClock.uptimeMillis();
        // A touch at the slider's right end sets the top gain, 3.5× linear. It is stored as
        // 20·log10(3.5) ≈ 10.88 dB and applied to the live recorder.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getWidth(), 5, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(20 * Math.log10(3.5), AppPrefs.get().getMicGainDb(), 0.01);
        assertEquals(3.5f, ed.playService.recorder.gain, 0.001);

        // Monitoring is refused with a toast while only the speaker is an output; once a wired
        // headset is listed, the play service turns it on.
        mic.micSwitch.switchView.setChecked(true);
        assertEquals(ed.getString(R.string.plz_use_headset), ShadowToast.getTextOfLatestToast());
        assertFalse("monitoring needs a headset", mic.micSwitch.switchView.isChecked());
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        mic.micSwitch.switchView.setChecked(true);
        ShadowLooper.idleMainLooper();
        assertTrue(ed.playService.micOutEnabled);

        // The similarity switch sets the recorder's channelMode to LL, and typeOneRadio changes it
        // to RR.
        mic.similarityView.switchTitle.switchView.setChecked(true);
        ShadowLooper.idleMainLooper();
        assertEquals(AudioRecorder.ChannelMode.LL, ed.playService.recorder.channelMode);
        mic.similarityView.typeOneRadio.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AudioRecorder.ChannelMode.RR, ed.playService.recorder.channelMode);
        // Stops the recording started above.
        ed.transport.forwardButton.performClick();
    }
}
