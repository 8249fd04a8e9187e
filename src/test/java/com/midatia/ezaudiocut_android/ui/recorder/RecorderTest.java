/*
 * Drives ServerRecorderActivity from the Add tab against a real RMRecService. The test builds the
 * service and registers its binder with the shadow application, so the activity's bindService
 * reaches it, and all recording state is read from that RecBinder. The shadowed microphone yields
 * only the frames the test allows, which makes sample counts exact, and what it gives is kept in
 * Device.Mic.heard to compare with the written file. Each finished recording is expected to add a
 * REC row to the audio list and to send one Notice_Insert_RecFile broadcast, counted in notices.
 */
package com.midatia.ezaudiocut_android.ui.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.midatia.core.RMService.RMRecService;
import com.midatia.core.RMService.RMRecService.RecBinder;
import com.midatia.core.RMService.RMRecService.RecState;
import com.midatia.core.RMWavFileWriter;
import com.midatia.core.Signals;
import com.midatia.ezaudiocut_android.AppStarter;
import com.midatia.ezaudiocut_android.MainActivity;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.bravinix.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import app.audio.edit.PathManager;
import app.audio.editor.record.AppPrefs;
import app.data.AudioListDao;
import app.data.AudioListModel;
import de.sciss.jump3r.mp3.MP3Data;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/** The recorder of the Add tab, from the app's start, with a microphone that plays a tone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Mic.class)
public class RecorderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A one-element counter that the receiver registered in open increments on each notice.
     */
    private final int[] notices = {0};

    @Before
    public void setUp() {
        // The microphone's allowance and captured bytes are static, so they are cleared before
        // each test, and the permission is granted unless a test revokes it.
        Device.Mic.allowed.set(0);
        Device.Mic.heard.reset();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Starts the app, chooses the record format and opens the Add tab; the window gets focus. */
    private ActivityController<ServerRecorderActivity> open(String format) {
        MainActivity main = AppStarter.start();
        // The format is stored before the Add tab is selected, since recording starts as soon as
        // the screen opens.
        AppPrefs.get().prefs.edit().putString("recordFormat", format).commit();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notices[0]++;
            }
        }, new IntentFilter("Notice_Insert_RecFile"));
        // The system's part: it runs RMRecService and hands its binder to whoever binds it.
        RMRecService service = Robolectric.buildService(RMRecService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RMRecService.class), service.onBind(null));
        // Selecting the Add tab makes MainActivity start the recorder, and the screen is built
        // from the intent that AppStarter.nextStarted picks up.
        main.bottomNav.setSelectedItemId(R.id.action_add);
        return Robolectric.buildActivity(ServerRecorderActivity.class, AppStarter.nextStarted(5000)).setup().windowFocusChanged(true);
    }

    /** Lets the microphone play frames and waits until the recorder has taken them. */
    private static void play(RecBinder binder, int frames) throws InterruptedException {
        // Polls elapsedSamples every 5 ms, at most 2000 times, then requires the exact target, so
        // taking too many frames fails as well as taking too few.
        long target = binder.elapsedSamples + frames;
        Device.Mic.allowed.addAndGet(frames);
        for (int i = 0; i < 2000 && binder.elapsedSamples < target; i++) Thread.sleep(5);
        assertEquals(target, binder.elapsedSamples);
    }

    private List<AudioListModel> rows() {
        return new AudioListDao(app).getActive();
    }

    @Test
    public void addTabRecordsTheMicIntoAWavAndStopSavesIt() throws Exception {
        ServerRecorderActivity rec = open("wav").get();
        RecBinder binder = rec.recBinder;
        assertEquals(RecState.recording, binder.state);
        String path = PathManager.getInstance().getRecordDir() + "/" + binder.info.name + ".wav";
        assertEquals(path, binder.info.filePath);
        // isSTRecording marks a recording in progress; a normal stop clears it, and if it is left
        // set, the next open saves the leftover file.
        assertTrue(AppPrefs.get().prefs.getBoolean("isSTRecording", false));
        play(binder, 100000);

        rec.transportView.stopButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(rec.isFinishing());
        assertEquals("the Files list is told", 1, notices[0]);
        AudioListModel row = rows().get(0);
        // fileName holds the recording's format string, duration is 100000 frames truncated to
        // 2267 ms, and fileSize is the WAV file's length on disk.
        assertEquals(Arrays.asList("REC", "wav", binder.info.name, binder.info.format, 100000 * 1000L / 44100, new File(path).length()),
                Arrays.asList(row.sourceType, row.fileType, row.uuid, row.fileName, row.duration, row.fileSize));
        assertFalse(AppPrefs.get().prefs.getBoolean("isSTRecording", true));
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(path))) {
            assertEquals(100000, in.getFrameLength());
            // The file's samples must match, byte for byte, what the microphone gave.
            assertArrayEquals(Device.Mic.heard.toByteArray(), in.readAllBytes());
        }
    }

    @Test
    public void levelMeterAndTimeFollowTheRecording() throws Exception {
        ServerRecorderActivity rec = open("wav").get();
        play(rec.recBinder, 44100);
        ShadowLooper.idleMainLooper();
        assertEquals("00:00:01.000", rec.transportView.timeText.getText().toString());
        // After 44100 frames the time reads one second, and one peak is kept per 1152 frames, so
        // 44100 / 1152 leaves 38 peaks.
        assertEquals(44100 / 1152, rec.recBinder.levelHolder.peakBuffer.available());
        RMWavFormView view = rec.wavFormView;
        // Drawing fills sampleBuffer from the peaks at full scale, so the first and the 38th
        // entries are expected near the tone's amplitude over 32767.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals((float) Device.Mic.AMP / 32767, view.sampleBuffer[0], 0.01);
        assertEquals((float) Device.Mic.AMP / 32767, view.sampleBuffer[44100 / 1152 - 1], 0.01);
        rec.transportView.stopButton.performClick();
    }

    @Test
    public void pauseAndResumeGoOnInTheSameMp3AndBackSavesIt() throws Exception {
        ServerRecorderActivity rec = open("mp3").get();
        RecBinder binder = rec.recBinder;
        play(binder, 30000);
        rec.transportView.recordButton.performClick();
        assertEquals(RecState.pause, binder.state);
        // During the pause 20000 frames are offered and left untouched, and setting the allowance
        // back to 0 keeps them from being taken after resume, so the total stays 30000 + 40000 =
        // 70000.
        Thread.sleep(50);
        Device.Mic.allowed.set(20000);
        Thread.sleep(100);
        assertEquals("the mic is not read while paused", 30000, binder.elapsedSamples);
        Device.Mic.allowed.set(0);
        rec.transportView.recordButton.performClick();
        assertEquals(RecState.recording, binder.state);
        play(binder, 40000);

        // Back asks for confirmation, and OK stops the recording and saves it.
        rec.onBackPressed();
        Device.click(rec.getString(R.string.message_OK));
        assertTrue(rec.isFinishing());
        assertEquals("mp3", rows().get(0).fileType);
        short[] left = Signals.decodeMp3(Files.readAllBytes(new File(binder.info.filePath).toPath()));
        // The encoder and decoder delay the sound by 1105 frames; the last frame is padded.
        assertTrue("the whole recording, its tail flushed", left.length >= 70000 + 1105 && left.length < 70000 + 1105 + 1152);
        // The RMS of the last 1000 recorded frames, shifted by the delay, is compared with a
        // sine's AMP / √2, to show the part after the pause still holds the tone.
        double energy = 0;
        for (int i = 69000 + 1105; i < 70000 + 1105; i++) energy += left[i] * left[i];
        assertEquals(Device.Mic.AMP / Math.sqrt(2), Math.sqrt(energy / 1000), 1500);
    }

    @Test
    public void aacIsWrittenAsAdtsFramesUpToItsTail() throws Exception {
        // The host's codec, with an AAC encoder's buffer size and one frame of delay, gives back
        // its input unencoded.
        ByteBuffer held = ByteBuffer.allocate(8192).limit(0);
        // Each call emits the buffer held from the previous call and keeps the current input, so
        // held starts with limit 0 and the first call writes nothing.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> {
            out.put(held);
            held.clear().put(in).flip();
        }));
        ServerRecorderActivity rec = open("aac").get();
        play(rec.recBinder, 100000);
        rec.transportView.stopButton.performClick();
        assertEquals("aac", rows().get(0).fileType);
        byte[] aac = Files.readAllBytes(new File(rec.recBinder.info.filePath).toPath());
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // Each ADTS frame starts with the 12-bit 0xFFF sync word, and its 13-bit length spans
        // bytes 3 to 5 and includes the 7-byte header, which is skipped to collect the payload.
        for (int at = 0; at < aac.length; ) {
            assertEquals(0xFFF, (aac[at] & 255) << 4 | (aac[at + 1] & 255) >> 4);
            assertEquals("LC, 44.1 kHz, stereo", 0x5080, (aac[at + 2] & 255) << 8 | aac[at + 3] & 0xC0);
            int length = (aac[at + 3] & 3) << 11 | (aac[at + 4] & 255) << 3 | (aac[at + 5] & 255) >> 5;
            payload.write(aac, at + 7, length - 7);
            at += length;
        }
        // Because the encoder returns raw input, the payload is the mic's bytes cut into
        // 1024-frame blocks of 4096 bytes; flushing the tail writes a whole last block, 100000 /
        // 1024 + 1 = 98 blocks or 401408 bytes, and copyOf fills the part past the heard bytes
        // with zeros.
        byte[] expected = Arrays.copyOf(Device.Mic.heard.toByteArray(), (100000 / 1024 + 1) * 4096);
        assertArrayEquals(expected, payload.toByteArray());
    }

    @Test
    public void lockDisablesRecordStopAndBackUntilUnlocked() throws Exception {
        ServerRecorderActivity rec = open("wav").get();
        RMTransportView bar = rec.transportView;
        // The monitor button toggles the lock, and while locked, record and stop are disabled and
        // back neither asks nor finishes.
        bar.monitorButton.performClick();
        assertEquals(rec.getString(R.string.str_Locked), bar.monitorButton.getText().toString());
        assertFalse(bar.recordButton.isEnabled() || bar.stopButton.isEnabled());
        rec.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(rec.isFinishing());

        bar.monitorButton.performClick();
        assertTrue(bar.recordButton.isEnabled() && bar.stopButton.isEnabled());
        rec.onBackPressed();
        // Once unlocked, back asks first, and choosing to continue keeps both the screen and the
        // recording, which goes on taking new frames.
        Device.click(rec.getString(R.string.str_Continue_Recording));
        assertFalse(rec.isFinishing());
        play(rec.recBinder, 5000);
        assertEquals(RecState.recording, rec.recBinder.state);
        bar.stopButton.performClick();
    }

    @Test
    public void aRecreatedScreenUnbindsAndFollowsTheRecordingGoingOn() throws Exception {
        ActivityController<ServerRecorderActivity> screen = open("wav");
        ServerRecorderActivity first = screen.get();
        RecBinder binder = first.recBinder;
        // Recreating the screen unbinds the first connection, and the new screen gets the same
        // RecBinder, because the recording lives in the service rather than the activity.
        screen.recreate();
        ServerRecorderActivity rec = screen.get();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(first.connection));
        assertSame(binder, rec.recBinder);
        assertEquals(RecState.recording, binder.state);
        rec.transportView.stopButton.performClick();
    }

    @Test
    public void anInterruptedRecordingIsSavedOnTheNextOpen() throws Exception {
        String lost = PathManager.getInstance().getRecordDir() + "/lost.wav";
        // A 2 s WAV, 88200 frames of 4 bytes each, is left in the record folder with no row for
        // it.
        RMWavFileWriter crashed = new RMWavFileWriter(lost, 44100);
        crashed.write(crashed.handle, new byte[88200 * 4], 0, 88200 * 4);
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 2000000);
        // The extractor track reports 2000000 µs, which becomes the row's 2000 ms duration.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(lost), format, new byte[0]);
        // These preferences describe a recording still marked in progress, with its uuid,
        // extension and mark name.
        AppPrefs.get().prefs.edit().putBoolean("isSTRecording", true).putString("recordingFileExt", "wav")
                .putString("recordingFileUUID", "lost").putString("recordingFileMarkName", "REC24-05-01").commit();

        ServerRecorderActivity rec = open("wav").get();
        AudioListModel row = rows().get(0);
        // On open the leftover is saved first, its name marked with str_StopRecorded, and one
        // notice is sent; then a new recording starts, and its uuid replaces "lost" in the
        // preference.
        assertEquals(Arrays.asList("lost", "REC24-05-01(" + rec.getString(R.string.str_StopRecorded) + ")", 2000L, "wav", "REC"),
                Arrays.asList(row.uuid, row.fileName, row.duration, row.fileType, row.sourceType));
        assertEquals(1, notices[0]);
        assertEquals("a new recording started", rec.recBinder.info.name, AppPrefs.get().prefs.getString("recordingFileUUID", ""));
        rec.transportView.stopButton.performClick();
    }

    @Test
    public void withoutTheMicPermissionItAsksAndRecordsOnlyOnceGranted() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ServerRecorderActivity rec = open("wav").get();
        // Without permission the service stays stopped, and the screen requests RECORD_AUDIO.
        assertEquals(RecState.stop, rec.recBinder.state);
        String[] asked = shadowOf(rec).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked);
        // A denial is answered with a dialog that shows the record-audio request text.
        rec.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(Device.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), rec.getString(R.string.request_permission_record_audio)).isShown());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once the permission is granted, the record button starts the recording that opening
        // could not.
        rec.transportView.recordButton.performClick();
        assertEquals(RecState.recording, rec.recBinder.state);
        rec.transportView.stopButton.performClick();
    }
}
