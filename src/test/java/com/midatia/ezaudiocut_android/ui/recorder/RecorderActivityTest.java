/*
 * Checks RecorderActivity, which reads the shadowed microphone itself. It starts recording once
 * set up with focus, and finishing or destroying the screen stores a REC row in the audio list.
 * The play helper adds to the microphone's frame allowance and polls sampleCount every 5 ms, up to
 * 2000 times or about 10 s, then requires the exact target, so a recorder that overshoots fails
 * too.
 */
package com.midatia.ezaudiocut_android.ui.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.midatia.ezaudiocut_android.ui.bravinix.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import app.audio.editor.record.AppPrefs;
import app.audio.encode.AudioRecorder;
import app.data.AudioListDao;
import app.data.AudioListModel;

/** The recorder of the other version, which records without the service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Mic.class)
public class RecorderActivityTest {

    private static void play(RecorderActivity rec, int frames) throws InterruptedException {
        long target = rec.sampleCount + frames;
        Device.Mic.allowed.addAndGet(frames);
        for (int i = 0; i < 2000 && rec.sampleCount < target; i++) Thread.sleep(5);
        assertEquals(target, rec.sampleCount);
    }

    @Test
    public void recordsPausesResumesAndSavesARow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The format preference is written before the activity is built, so a WAV file is produced
        // and javax.sound can read back its frame count.
        AppPrefs.get().prefs.edit().putString("recordFormat", "wav").commit();
        RecorderActivity rec = Robolectric.buildActivity(RecorderActivity.class).setup().windowFocusChanged(true).get();
        assertEquals(RecorderActivity.RecordState.recording, rec.state);
        play(rec, 30000);

        rec.transportView.recordButton.performClick();
        assertEquals(RecorderActivity.RecordState.pause, rec.state);
        rec.transportView.recordButton.performClick();
        // No frames are offered during the pause, so 30000 frames before it and 20000 after make a
        // 50000-frame file.
        play(rec, 20000);

        rec.transportView.stopButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(rec.isFinishing());
        AudioListModel row = new AudioListDao(app).getActive().get(0);
        assertEquals("REC", row.sourceType);
        assertEquals(rec.recordInfo.uuid, row.uuid);
        // The millisecond duration truncates, so 50000 * 1000 / 44100 gives 1133.
        assertEquals(50000 * 1000L / 44100, row.duration);
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(rec.recordInfo.filePath))) {
            assertEquals(50000, in.getFrameLength());
        }
    }

    @Test
    public void aRecordingStillGoingWhenTheScreenGoesIsStoppedAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<RecorderActivity> screen = Robolectric.buildActivity(RecorderActivity.class).setup().windowFocusChanged(true);
        RecorderActivity rec = screen.get();
        play(rec, 30000);

        // Tearing the screen down mid-recording moves the recorder to State.del and still saves
        // the row, which holds 30000 frames, or 680 ms.
        screen.pause().stop().destroy();
        assertEquals(AudioRecorder.State.del, rec.recorder.state);
        AudioListModel row = new AudioListDao(app).getActive().get(0);
        assertEquals(rec.recordInfo.uuid, row.uuid);
        assertEquals(30000 * 1000L / 44100, row.duration);
    }
}
