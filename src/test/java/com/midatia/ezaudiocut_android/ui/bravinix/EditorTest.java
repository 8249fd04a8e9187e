/*
 * Drives the editor through Robolectric, from the main activity's start to an editor opened on a
 * generated tone clip, and checks drawing, button labels, playback, selection editing with undo
 * and redo, scrolling and zoom, recording and export. Each test opens its own editor through open
 * or Device.rapidEdit, then acts only through real views, touch events and menu items, and reads
 * the results back from the activity's project, transport, track and timeline views. The speaker,
 * mic and container shadows named in Config capture what plays and supply what is recorded, and
 * Device.waitFor polls until a background condition holds. Byte offsets treat audio as 16-bit
 * stereo, four bytes per frame, after a 44-byte WAV header.
 */
package com.midatia.ezaudiocut_android.ui.bravinix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioRecord;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;


import com.midatia.core.RMPrjStream;
import com.midatia.ezaudiocut_android.MainActivity;
import com.midatia.ezaudiocut_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.audio.edit.PathManager;
import app.audio.encode.AudioRecorder;
import app.audio.editor.record.AppPrefs;
import app.audio.editor.record.ProjectManager;
import app.data.AudioListModel;

/** The editor, from the app's start, on a clip made by "edit" of a 10 s tone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.Speaker.class, Device.Mic.class, Device.Container.class})
public class EditorTest {
    // Ten seconds at 44100 frames a second; frames are the unit the project uses for positions,
    // lengths and cursors.
    private static final int TEN_S = 441000;

    // Starts the app fresh and returns the editor opened on a clip of the given number of frames,
    // so each test works on a new activity.
    private BraviNixActivity open(int frames) throws Exception {
        MainActivity main = Device.start();
        return Device.rapidEdit(main, frames).get();
    }

    // Simulates a finger at y = 5 moving from x = from to x = to: a DOWN, four MOVEs a quarter of
    // the way each (170 to 230 gives 185, 200, 215, 230), then an UP 50 ms after the start. Idling
    // the main looper afterwards runs posted work, so the project reflects the drag before the
    // caller asserts.
    private static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 5, 0));
        for (int i = 1; i <= 4; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theEditorShowsTheWaveformTheTimelinesAndTheCursor() throws Exception {
        BraviNixActivity ed = open(TEN_S);
        View screen = ed.getWindow().getDecorView();
        // Drawing the decor view runs every view's draw path once; an exception thrown while
        // drawing fails the test.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        float[] peaks = new float[100];
        // Asks for 100 peak buckets over frames 0 to 100. The return value is the number of
        // buckets filled, and the last peak is expected at the tone's amplitude as a fraction of
        // full scale: 16000 / 32767 ≈ 0.488.
        assertEquals(100, ed.trackView.data.fillPeaks(peaks, 0, 100, 100));
        assertEquals(16000f / 32767, peaks[99], 0.01);
        // The audio's width in pixels is its frame count divided by zoomScale (frames per pixel),
        // rounded, and the scroll view's width is added on top.
        assertEquals("the track is as wide as the audio, plus the view", ed.trackScroll.getWidth() + Math.round(TEN_S / ed.zoomScale), ed.trackView.getWidth());
        // getPageRange is the number of frames one screen spans, so the timeline origin sits half
        // a page before frame 0.
        assertEquals("the timelines start half a page before the start", -ed.project.getPageRange() / 2, ed.timeLineTop.startTime);
        assertEquals(0, ed.trackView.data.getHeadCursorX(), 0);
        // currentTimeText carries the clip length (it grows while recording in a later test) and
        // totalTimeText carries the cursor time, so the list reads cursor first, then length.
        assertEquals(Arrays.asList("00:00.00", "00:10.00"), Arrays.asList(ed.transport.totalTimeText.getText().toString(), ed.transport.currentTimeText.getText().toString()));
    }

    @Test
    public void eachToolAndTransportButtonShowsItsOwnWord() throws Exception {
        BraviNixActivity ed = open(TEN_S);
        // Nine tool buttons and five transport buttons; each must draw its label with exactly one
        // drawText call.
        ImageButton[] buttons = {ed.tool.toolButton1, ed.tool.toolButton2, ed.tool.toolButton3, ed.tool.toolButton4,
                ed.tool.toolButton5, ed.tool.toolButton6, ed.tool.toolButton7, ed.tool.toolButton8, ed.tool.toolButton9,
                ed.transport.recordButton, ed.transport.playButton, ed.transport.rewindButton, ed.transport.stopButton, ed.transport.forwardButton};
        Set<String> words = new HashSet<>();
        for (ImageButton button : buttons) {
            List<String> drawn = new ArrayList<>();
            // This canvas records the text range of each drawText call without drawing it, which
            // captures the words a button paints.
            button.draw(new Canvas(Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                    drawn.add(text.subSequence(start, end).toString());
                }
            });
            // An empty list would mean the button has no label; two or more would mean the label
            // is split or drawn twice.
            assertEquals(1, drawn.size());
            words.add(drawn.get(0));
        }
        // A set as large as the button array proves that no two buttons share a word.
        assertEquals(buttons.length, words.size());
        // Spot-checks three labels by resource id, without asserting which button carries which.
        assertTrue(words.containsAll(Arrays.asList(ed.getString(R.string.word_undo), ed.getString(R.string.fx_gain_change_label), ed.getString(R.string.word_back_5s))));
    }

    @Test
    public void playStopLoopAndBackFiveSeconds() throws Exception {
        BraviNixActivity ed = open(TEN_S);
        // The raw bytes of the tone file, header included; the samples start at byte 44.
        byte[] tone = Files.readAllBytes(new File(ed.project.getStreams()[0].filePath).toPath());
        // The stop button toggles: pressed from STOP it starts playback, and pressed again it
        // stops.
        ed.transport.stopButton.performClick();
        assertEquals(ProjectManager.PlayState.PLAY, ed.getPlayState());
        // Four seconds is 44100 × 4 frames' worth of bytes at the speaker shadow.
        Device.waitFor(() -> Device.Speaker.heard.size() >= 44100 * 4);
        // Skips the tone's 44-byte header, so the first four seconds heard must equal its PCM byte
        // for byte.
        assertArrayEquals("the speaker plays the clip", Arrays.copyOfRange(tone, 44, 44 + 44100 * 4), Arrays.copyOf(Device.Speaker.heard.toByteArray(), 44100 * 4));
        assertTrue("the cursor follows", ed.project.getHeadCursor() > 0);
        ed.transport.stopButton.performClick();
        assertEquals(ProjectManager.PlayState.STOP, ed.getPlayState());

        // With the cursor at 7 s, rewind moves it back 5 s to 88200 frames and also starts
        // playback, as the next two assertions require.
        ed.setHeadCursorPosition(7 * 44100);
        ed.transport.rewindButton.performClick();
        assertEquals(2 * 44100, ed.project.getHeadCursor());
        assertEquals(ProjectManager.PlayState.PLAY, ed.getPlayState());
        ed.transport.stopButton.performClick();

        // Each press of the play button flips the loop preference and the icon's resource; the
        // test expects off after the first press and on after the second.
        ed.transport.playButton.performClick();
        assertFalse(AppPrefs.get().isPrjLoopPlay());
        assertEquals(R.drawable.transport_loop_off, shadowOf(ed.transport.playButton.getDrawable()).getCreatedFromResId());
        ed.transport.playButton.performClick();
        assertTrue(AppPrefs.get().isPrjLoopPlay());
        assertEquals(R.drawable.transport_loop_all, shadowOf(ed.transport.playButton.getDrawable()).getCreatedFromResId());
        // Starts half a second (22050 frames) before the end with looping on; playback must wrap
        // to under one second from the start and stay in PLAY.
        ed.setHeadCursorPosition(TEN_S - 22050);
        ed.transport.stopButton.performClick();
        Device.waitFor(() -> ed.project.getHeadCursor() < 44100);
        assertTrue("looped to the start", ed.project.getHeadCursor() < 44100);
        assertEquals(ProjectManager.PlayState.PLAY, ed.getPlayState());
        ed.transport.stopButton.performClick();
    }

    @Test
    public void theTimelinesSelectAndDeleteUndoAndRedoEditIt() throws Exception {
        BraviNixActivity ed = open(TEN_S);
        // Before any selection is dragged, toolButton8 only shows the msg_ci_99 toast, and
        // toolButton2 stays disabled.
        ed.tool.toolButton8.performClick();
        assertEquals(ed.getString(R.string.msg_ci_99), ShadowToast.getTextOfLatestToast());
        assertFalse(ed.tool.toolButton2.isEnabled());

        // The frame at the view's left edge and the frames per pixel, captured before dragging,
        // map pixel positions to frames.
        long left = ed.project.getCurUnitPos();
        double zoom = ed.zoomScale;
        // The bottom drag sets one edge at 230 px and the top drag the other at 200 px; each frame
        // is left + x × zoom, truncated. For example, with left 0 and zoom 1000 the selection
        // would be 200000 to 230000.
        drag(ed.timeLineBottom, 170, 230);
        drag(ed.timeLineTop, 170, 200);
        long begin = left + (long) (200 * zoom), end = left + (long) (230 * zoom);
        assertEquals(Arrays.asList(begin, end), Arrays.asList(ed.project.getSelBegin(), ed.project.getSelEnd()));
        // The cursor lands on the top timeline's edge at 200 px, the edge dragged last.
        assertEquals("the cursor goes to the edge dragged", begin, ed.project.getHeadCursor());

        // toolButton8 removes the selected frames. toolButton1 undoes that back to full length and
        // enables toolButton2, which redoes the removal and then disables itself.
        ed.tool.toolButton8.performClick();
        assertEquals(TEN_S - (end - begin), ed.project.getLength());
        assertTrue(ed.tool.toolButton1.isEnabled());
        ed.tool.toolButton1.performClick();
        assertEquals(TEN_S, ed.project.getLength());
        assertTrue(ed.tool.toolButton2.isEnabled());
        ed.tool.toolButton2.performClick();
        assertEquals(TEN_S - (end - begin), ed.project.getLength());
        assertFalse(ed.tool.toolButton2.isEnabled());
    }

    @Test
    public void leavingTheEditorUnbindsThePlayServiceAndStopsTheTimelineTicks() throws Exception {
        // Keeps the controller itself, so the editor can be driven through pause, stop and
        // destroy.
        ActivityController<BraviNixActivity> editor = Device.rapidEdit(Device.start(), TEN_S);
        BraviNixActivity ed = editor.get();
        // A drag on the top timeline gives its handler the chance to queue what-1 messages, which
        // makes the final hasMessages check meaningful.
        drag(ed.timeLineTop, 170, 200);
        shadowOf(ed).clickMenuItem(android.R.id.home);
        editor.pause().stop().destroy();
        // Short sleeps around a looper idle let background and delayed work settle before checking
        // that no tick is still pending.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        Thread.sleep(100);
        assertFalse(ed.timeLineTop.handler.hasMessages(1));
        // Robolectric records each unbindService call, and the editor's serviceConnection must be
        // among them.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(ed.serviceConnection));
    }

    @Test
    public void scrollMovesTheViewAndTheCursorAndPinchZooms() throws Exception {
        BraviNixActivity ed = open(TEN_S);
        long page = ed.project.getPageRange();
        // Scrolling to 200 px puts the project's left frame at (200 − trackView.offsetX) ×
        // zoomScale, truncated, and puts the cursor half a page further on.
        ed.trackScroll.scrollTo(200, 0);
        ShadowLooper.idleMainLooper();
        long start = (long) ((200 - ed.trackView.offsetX) * ed.zoomScale);
        assertEquals(start, ed.project.getCurUnitPos());
        assertEquals("the cursor is at the middle of the view", start + page / 2, ed.project.getHeadCursor());

        // Per the expected value, a 1.25 scale step shrinks the page by 1.25⁴ ≈ 2.441, truncated
        // to whole frames and spread over 320 px. For example, a page of 441000 frames would
        // become 180633 frames, about 564.5 frames per pixel.
        ed.trackScroll.delegate.onScale(160, 1.25f, 1);
        double scale = (long) (page / Math.pow(1.25, 4)) / 320.0;
        assertEquals(scale, ed.zoomScale, 1e-3);
        assertEquals((long) (320 * scale), ed.project.getPageRange());
        // Halving the zoom is clamped at the scale where the 10 s clip fills 320 px: 441000 / 320
        // = 1378.125 frames per pixel.
        ed.trackScroll.delegate.onScale(160, 0.5f, 1);
        assertEquals("zooming out stops where the clip fills the view", TEN_S / 320.0, ed.zoomScale, 1e-3);
    }

    @Test
    public void recordingIntoTheClipInsertsTheTakeWhereItBegan() throws Exception {
        // Recording needs RECORD_AUDIO granted before the editor opens.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BraviNixActivity ed = open(TEN_S);
        // commit writes the preference synchronously, so the WAV format is in place before
        // recording starts.
        AppPrefs.get().prefs.edit().putString("recordFormat", "wav").commit();
        ed.setHeadCursorPosition(5 * 44100);
        // The forward button toggles recording, which starts at the cursor at 5 s.
        ed.transport.forwardButton.performClick();
        assertEquals(ProjectManager.PlayState.RECORD, ed.getPlayState());
        // Sets the Mic shadow's allowed count to one second of frames, then waits until the play
        // service's sampleSink holds that many.
        Device.Mic.allowed.set(44100);
        Device.waitFor(() -> ed.playService.sampleSink.length >= 44100);
        // refreshAll updates the views while the take is still open: 10 s plus the 1 s recorded
        // shows as 00:11.00.
        ed.refreshAll();
        assertEquals("the clip grows while recording", "00:11.00", ed.transport.currentTimeText.getText().toString());

        // Keeps the recorder from before the stop, so its AudioRecord can still be checked after
        // release.
        AudioRecorder recorder = ed.playService.recorder;
        ed.transport.forwardButton.performClick();
        assertEquals(ProjectManager.PlayState.STOP, ed.getPlayState());
        assertEquals("the microphone is released", AudioRecord.STATE_UNINITIALIZED, recorder.audioRecord.getState());
        // A 1 s take inserted at 5 s splits the tone into three streams: the first 5 s of tone,
        // the REC take of 44100 frames, then the rest of the tone.
        assertEquals(TEN_S + 44100, ed.project.getLength());
        RMPrjStream[] streams = ed.project.getStreams();
        assertEquals(3, streams.length);
        assertEquals(5 * 44100, streams[0].endPos - streams[0].beginPos);
        assertTrue(new File(streams[1].filePath).getName().startsWith("REC"));
        assertEquals(44100, streams[1].endPos - streams[1].beginPos);
    }

    @Test
    public void aTakeRecordedIntoTheEmptiedClipPlays() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BraviNixActivity ed = open(TEN_S);
        AppPrefs.get().prefs.edit().putString("recordFormat", "wav").commit();
        ed.transport.stopButton.performClick();
        ed.transport.stopButton.performClick();
        // Selects every frame through the project's handle and deletes it, which leaves a clip of
        // length zero to record into.
        ed.project.SetSelRange(ed.project.handle, 0, TEN_S);
        ed.tool.toolButton8.performClick();
        assertEquals(0, ed.project.getLength());

        // Records one second into the empty clip and stops; the project then holds exactly that
        // take.
        ed.transport.forwardButton.performClick();
        Device.Mic.allowed.set(44100);
        Device.waitFor(() -> ed.playService.sampleSink.length >= 44100);
        ed.transport.forwardButton.performClick();
        assertEquals(44100, ed.project.getLength());
        // Playback from 0 must carry the cursor past 4410 frames (0.1 s), which shows the take's
        // stream is actually played.
        ed.setHeadCursorPosition(0);
        ed.transport.stopButton.performClick();
        Device.waitFor(() -> ed.project.getHeadCursor() > 4410);
        assertTrue("the take plays", ed.project.getHeadCursor() > 4410);
        ed.transport.stopButton.performClick();
    }

    @Test
    public void exportWritesTheClipToTheFilesList() throws Exception {
        BraviNixActivity ed = open(TEN_S);
        // The shared helper exports the clip and compares the result with the tone file.
        Device.exportsTheWholeClipToTheFilesList(ed, ed.project.getStreams()[0].filePath);
    }

    @Test
    public void exportAfterDeletingTheMiddleHoldsTheRestOnly() throws Exception {
        // A 4 s clip; removing frames 44100 to 88200 (the second second) leaves the first second
        // and the last two.
        BraviNixActivity ed = open(4 * 44100);
        byte[] tone = Files.readAllBytes(new File(ed.project.getStreams()[0].filePath).toPath());
        ed.project.SetSelRange(ed.project.handle, 44100, 2 * 44100);
        ed.tool.toolButton8.performClick();
        AudioListModel row = Device.exportWav(ed);
        // The exported file is named by the list row's uuid inside the record directory.
        byte[] wav = Files.readAllBytes(new File(PathManager.getInstance().getRecordDir(), row.uuid + ".wav").toPath());
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        // Expected PCM: the first second (44100 × 4 bytes after the header) followed by the last
        // two seconds, which start 2 s into the data.
        rest.write(tone, 44, 44100 * 4);
        rest.write(tone, 44 + 2 * 44100 * 4, 2 * 44100 * 4);
        assertArrayEquals(rest.toByteArray(), Arrays.copyOfRange(wav, 44, wav.length));
    }

    @Test
    public void exportIsRefusedWhileRecordingAndForUnderHalfASecond() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 13230 frames is 0.3 s, under the half-second minimum, so select-all and export-range are
        // each refused with their own message.
        BraviNixActivity ed = open(13230);
        shadowOf(ed).clickMenuItem(R.id.menu_select_all);
        assertTrue(Device.shownText().contains(ed.getString(R.string.export_too_short)));
        shadowOf(ed).clickMenuItem(R.id.menu_export_range);
        assertTrue(Device.shownText().contains(ed.getString(R.string.export_range_too_short)));
        // While recording, even select-all is refused with not_while_recording; the second forward
        // press ends the recording.
        ed.transport.forwardButton.performClick();
        shadowOf(ed).clickMenuItem(R.id.menu_select_all);
        assertTrue(Device.shownText().contains(ed.getString(R.string.not_while_recording)));
        ed.transport.forwardButton.performClick();
    }
}
