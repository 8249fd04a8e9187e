/*
 * Drives BraviNixActivityOld the way the clip list launches an editor for a recording. A 10 s tone
 * is written to the record folder, a rapid-edit broadcast reaches MainActivity, and the editor
 * intent MainActivity asks for is redirected to this activity class with its extras kept. Each
 * test then works through the project's streams, the transport buttons and the shadowed speaker,
 * microphone and file picker, and reads its results back from the project rather than from the
 * screen.
 */
package com.midatia.ezaudiocut_android.ui.bravinix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.midatia.core.RMAudioSrc;
import com.midatia.core.RMPrjStream;
import com.midatia.ezaudiocut_android.MainActivity;
import com.midatia.ezaudiocut_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.audio.edit.PathManager;

/**
 * The editor of another version, started as the clip list starts the editor ("model", and
 * "filePath" for "edit" of a recording), on a 10 s tone: its own player, recorder, import and export.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.Speaker.class, Device.Mic.class, Device.Container.class})
public class OldEditorTest {
    // Ten seconds in frames at 44100 frames per second, the rate every position here is counted
    // in, so 5 * 44100 is the five-second mark.
    private static final int TEN_S = 441000;

    private BraviNixActivityOld open() throws Exception {
        MainActivity main = Device.start();
        String path = PathManager.getInstance().getRecordDir() + "/tone.wav";
        Device.tone(path, TEN_S, 16000);
        // The broadcast carries the tone's path, and idling the main looper for 200 ms lets
        // MainActivity react and ask for the editor before the request is read.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("Notice_Rapid_Edit_Audio").putExtra("filePath", path));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Copying the requested intent keeps its "model" and "filePath" extras, while setClass
        // swaps the target to BraviNixActivityOld.
        Intent intent = new Intent(Device.editorRequest(main).intent).setClass(main, BraviNixActivityOld.class);
        BraviNixActivityOld ed = Robolectric.buildActivity(BraviNixActivityOld.class, intent).setup().windowFocusChanged(true).get();
        // The project is filled after setup, so the helper polls until it has length rather than
        // returning an editor with an empty project.
        Device.waitFor(() -> ed.project.getLength() > 0);
        return ed;
    }

    @Test
    public void theEditedRecordingAndAnAudioDocumentAreCopiedIntoTheClip() throws Exception {
        BraviNixActivityOld ed = open();
        RMPrjStream[] streams = ed.project.getStreams();
        assertEquals(TEN_S, streams[0].endPos - streams[0].beginPos);
        // A 36-character name of hex digits and dashes shows the recording was copied into the
        // clip under a UUID-style name instead of being used as tone.wav.
        assertTrue(streams[0].filePath, new File(streams[0].filePath).getName().matches("[0-9a-f-]{36}\\.wav"));

        File song = new File(ed.getExternalCacheDir(), "song.wav");
        Device.tone(song.getPath(), 44100, 16000);
        ed.setHeadPosition(5 * 44100);
        ed.editTool.toolButton9.performClick();
        Device.click(ed.getString(R.string.msg_ci_20));
        ShadowActivity.IntentForResult request = shadowOf(ed).getNextStartedActivityForResult();
        assertEquals(Arrays.asList(2002, Intent.ACTION_GET_CONTENT, "audio/*"), Arrays.asList(request.requestCode, request.intent.getAction(), request.intent.getType()));
        Uri uri = FileProvider.getUriForFile(ed, ed.getPackageName() + ".provider", song);
        shadowOf(ed).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Inserting inside the clip splits the tone, so more than two streams means the import
        // landed: the first 5 s of tone, the 1 s song, then the remaining tone.
        Device.waitFor(() -> ed.project.getStreams().length > 2);
        streams = ed.project.getStreams();
        assertEquals("inserted at the cursor", 5 * 44100, streams[0].endPos - streams[0].beginPos);
        assertEquals(44100, streams[1].endPos - streams[1].beginPos);
        assertTrue(streams[1].filePath, new File(streams[1].filePath).getName().matches("[0-9a-f-]{36}\\.wav"));
        // The import source list records the picked document's name, and the newest entry is last.
        RMAudioSrc[] sources = ed.project.GetImportSrcFile(ed.project.handle, RMAudioSrc.class);
        assertEquals("song.wav", sources[sources.length - 1].markName);
    }

    @Test
    public void playStopAndBackFiveSeconds() throws Exception {
        BraviNixActivityOld ed = open();
        byte[] tone = Files.readAllBytes(new File(ed.project.getStreams()[0].filePath).toPath());
        // While the editor is idle, the stop button starts playback, and a second press pauses it.
        ed.transportView.stopButton.performClick();
        assertEquals(BraviNixActivityOld.PlayState.play, ed.playState);
        Device.waitFor(() -> Device.Speaker.heard.size() >= 44100 * 4);
        // Skipping the 44-byte WAV header leaves the tone's raw samples, which the speaker shadow
        // must have received byte for byte from the start of the clip.
        assertArrayEquals("the speaker plays the clip", Arrays.copyOfRange(tone, 44, 44 + 44100 * 4), Arrays.copyOf(Device.Speaker.heard.toByteArray(), 44100 * 4));
        assertTrue("the cursor follows", ed.project.getHeadCursor() > 0);
        ed.transportView.stopButton.performClick();
        assertEquals(BraviNixActivityOld.PlayState.pause, ed.playState);

        ed.setHeadPosition(7 * 44100);
        // Rewind moves five seconds back from the cursor, from 7 s to 2 s, and resumes playing;
        // the closing stop click pauses it again.
        ed.transportView.rewindButton.performClick();
        assertEquals(2 * 44100, ed.project.getHeadCursor());
        assertEquals(BraviNixActivityOld.PlayState.play, ed.playState);
        ed.transportView.stopButton.performClick();
    }

    @Test
    public void recordingIntoTheClipInsertsTheTakeWhereItBegan() throws Exception {
        BraviNixActivityOld ed = open();
        ed.setHeadPosition(5 * 44100);
        // From the 5 s mark the forward button starts recording into the clip, and the mic shadow
        // gives up only the frames it is allowed, here one second.
        ed.transportView.forwardButton.performClick();
        assertEquals(BraviNixActivityOld.PlayState.record, ed.playState);
        Device.Mic.allowed.set(44100);
        Device.waitFor(() -> ed.recorder.samples >= 44100);
        // refreshAll updates the time text; 10 s of tone plus 1 s recorded reads 00:11.00, because
        // the take lengthens the clip as it records.
        ed.refreshAll();
        assertEquals("the clip grows while recording", "00:11.00", ed.transportView.currentTimeText.getText().toString());

        ed.transportView.forwardButton.performClick();
        assertEquals(BraviNixActivityOld.PlayState.stop, ed.playState);
        assertEquals("the microphone is released", AudioRecord.STATE_UNINITIALIZED, ed.recorder.audioRecord.getState());
        // Stopping inserts the take where it began: 5 s of tone, the 1 s REC_ file, then the
        // remaining 5 s, for 11 s in all.
        assertEquals(TEN_S + 44100, ed.project.getLength());
        RMPrjStream[] streams = ed.project.getStreams();
        assertEquals(3, streams.length);
        assertEquals(5 * 44100, streams[0].endPos - streams[0].beginPos);
        assertTrue(new File(streams[1].filePath).getName().startsWith("REC_"));
        assertEquals(44100, streams[1].endPos - streams[1].beginPos);
    }

    @Test
    public void exportWritesTheClipToTheFilesList() throws Exception {
        BraviNixActivityOld ed = open();
        // The shared helper checks the export against the clip's copied recording.
        Device.exportsTheWholeClipToTheFilesList(ed, ed.project.getStreams()[0].filePath);
    }
}
