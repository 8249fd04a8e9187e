/*
 * Drives the editor's add-audio tool through six sources (recordings, an audio document, a media
 * pick, a video, a downloaded link and an already imported source) and checks what each one
 * inserts or why it is refused. openClip gives every test a new editor that holds a TEN_S-frame
 * tone, with the head cursor at FIVE_S. pick presses tool button 9, clicks one entry of the sheet
 * and returns the request the editor started. answer feeds a result back for that request, waits
 * until the project has a second stream, and asserts that the first stream was cut at the cursor.
 * Tests then check lengths, file names and lastSourceName, the newest imported source.
 */
package com.midatia.ezaudiocut_android.ui.bravinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.midatia.core.RMAudioSrc;
import com.midatia.core.RMPrjStream;
import com.midatia.core.RMWavFileWriter;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.audiolist.FilesTabTest;
import com.midatia.ezaudiocut_android.ui.audiopicker.LocalAudioPicker;
import com.midatia.ezaudiocut_android.ui.common.MiniFilePlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.audio.edit.PathManager;
import app.data.AudioListDao;
import app.data.AudioListModel;
import app.dialog.ProgressDialog;
import app.dialog.SongLinkDialog;

/** Tool 9's six sources of audio, each inserted at the cursor (5 s) of a clip made by "edit" of a 10 s tone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.Speaker.class, Device.Mic.class, Device.Container.class})
public class AddAudioTest {
    // Frame counts at Device.RATE 44100: 441000 / 44100 = 10 s and 220500 / 44100 = 5 s. FIVE_S is
    // both the cursor position and the length the first stream must keep after any insert.
    private static final int TEN_S = 441000, FIVE_S = 220500;
    // Replaced before each test by openClip, so no project state carries over between tests.
    private BraviNixActivity ed;

    @Before
    public void openClip() throws Exception {
        // rapidEdit starts a fresh app and clip, so each test begins with a single TEN_S stream.
        ed = Device.rapidEdit(Device.start(), TEN_S).get();
        // Must be set before any pick: answer asserts that streams[0] is FIVE_S frames long, which
        // holds only if the insert lands here.
        ed.setHeadCursorPosition(FIVE_S);
    }

    /** Chooses an entry of the add-audio sheet; returns what the editor started for its result. */
    private ShadowActivity.IntentForResult pick(int entry) {
        // Opens the add-audio sheet as the latest dialog, which Device.click searches for an exact
        // label.
        ed.tool.toolButton9.performClick();
        // A negative entry has no string resource, so the literal label "FileProvider" is clicked
        // instead; only the media-pick test passes -1.
        Device.click(entry < 0 ? "FileProvider" : ed.getString(entry));
        // The next unconsumed request made for a result; download ignores it because that entry
        // opens a dialog.
        return shadowOf(ed).getNextStartedActivityForResult();
    }

    /** Hands the result to the editor and waits for the insert; the new stream is [1]. */
    private RMPrjStream[] answer(ShadowActivity.IntentForResult request, int code, Intent data) throws Exception {
        // Delivers the result as if the started activity had finished; Robolectric matches it to
        // the request by its intent.
        shadowOf(ed).receiveResult(request.intent, code, data);
        // The insert completes asynchronously, so the looper is pumped until a second stream
        // exists; until fails after Device.waitFor's 20 s limit.
        until(() -> ed.project.getStreams().length > 1);
        RMPrjStream[] streams = ed.project.getStreams();
        // Inserting at FIVE_S splits the original stream, so its first part is 220500 frames long
        // whatever was inserted.
        assertEquals("inserted at the cursor", FIVE_S, len(streams[0]));
        return streams;
    }

    /** Runs the main looper until done holds; fails if it never does. */
    private static void until(BooleanSupplier done) throws Exception {
        // waitFor returns quietly on timeout, so done is checked once more to turn a timeout into
        // a failed assertion.
        Device.waitFor(done);
        assertTrue(done.getAsBoolean());
    }

    private static long len(RMPrjStream stream) {
        // A frame count, as callers compare it with values such as 44100 for one second.
        return stream.endPos - stream.beginPos;
    }

    private Uri shared(File file) {
        // Gives the editor a content URI under the "<package>.provider" authority, as a document
        // picker would, rather than a file path.
        return FileProvider.getUriForFile(ed, ed.getPackageName() + ".provider", file);
    }

    private String lastSourceName() {
        // Taking index length - 1 throws if the project lists no imported sources.
        RMAudioSrc[] sources = ed.project.GetImportSrcFile(ed.project.handle, RMAudioSrc.class);
        return sources[sources.length - 1].markName;
    }

    @Test
    public void recordingsArePreviewedInTheMiniPlayerAndTheTappedOneIsInserted() throws Exception {
        AudioListModel take = new AudioListModel();
        take.fileName = "take";
        take.fileType = "wav";
        take.duration = 2000;
        take.createDate = new Date();
        // The recording's file is named by the row's uuid, so the later name checks can tell the
        // copy from the original.
        String path = PathManager.getInstance().getRecordDir() + "/" + take.uuid + ".wav";
        // 88200 frames / 44100 = 2 s of tone, matching the row's 2000 ms duration.
        Device.tone(path, 88200, 16000);
        // Gives the shadow player a 2000 ms duration and no prepare delay for this path; the
        // picker's mini player plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        new AudioListDao(ed).insertAudio(take);
        ShadowActivity.IntentForResult request = pick(R.string.clip_edit_action_delete);
        // Recordings come back under request code 2000, the code the refusal test also passes
        // straight to onActivityResult.
        assertEquals(2000, request.requestCode);
        // The picker is built from the editor's own intent, in place of the activity the system
        // would have started.
        LocalAudioPicker picker = Robolectric.buildActivity(LocalAudioPicker.class, request.intent).setup().get();
        View row = picker.adapter.getView(0, null, picker.listView);
        assertEquals("take", ((TextView) row.findViewById(R.id.titleView)).getText().toString());
        row.findViewById(R.id.miniPlayButton).performClick();
        assertEquals(View.VISIBLE, picker.miniPlayer.getVisibility());
        // One second of looper time and a short real pause let the player's progress updates run.
        // At 2000 ms, progress of 50 or more and "00:00:01" both mean about half played.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(picker.miniPlayer.progressBar.getProgress() >= 50);
        assertEquals("00:00:01", picker.miniPlayer.currentTimeView.getText().toString());
        // The play button now pauses, so the player must stop.
        picker.miniPlayer.playButton.performClick();
        assertFalse(picker.mediaPlayer.isPlaying());
        // Setting 25 and ending the touch makes a seek to 25% of 2000 ms = 500 ms, checked within
        // 50 ms below, and the seek resumes paused playback.
        picker.miniPlayer.progressBar.setProgress(25);
        shadowOf(picker.miniPlayer.progressBar).getOnSeekBarChangeListener().onStopTrackingTouch(picker.miniPlayer.progressBar);
        ShadowLooper.idleMainLooper();
        assertTrue("seeking resumes", picker.mediaPlayer.isPlaying());
        assertEquals(500, picker.mediaPlayer.getCurrentPosition(), 50);

        // Tapping the row finishes the picker with its result, which answer hands back under the
        // original request.
        picker.listView.performItemClick(null, 0, 0);
        RMPrjStream[] streams = answer(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // 88200 frames: the whole 2 s recording is inserted.
        assertEquals(88200, len(streams[1]));
        String copy = new File(streams[1].filePath).getName();
        // The stream reads a copy with a fresh 36-character UUID name and not the recording's
        // file, while the source list keeps the recording's own file name.
        assertTrue(copy, copy.matches("[0-9a-f-]{36}\\.wav") && !copy.startsWith(take.uuid));
        assertEquals(take.uuid + ".wav", lastSourceName());
    }

    @Test
    public void aRecordingThatCannotBeLoadedIsNotPreviewedAndTheStoppedPlayerIsReleased() throws Exception {
        String path = FilesTabTest.path(FilesTabTest.record("take", 1000, false));
        // The picker is built from the recordings entry's request, as in the test above.
        LocalAudioPicker picker = Robolectric.buildActivity(LocalAudioPicker.class, pick(R.string.clip_edit_action_delete).intent).setup().get();
        View play = picker.adapter.getView(0, null, picker.listView).findViewById(R.id.miniPlayButton);
        // The first click plays the readable file and leaves a player that the second click must
        // drop.
        play.performClick();
        MediaPlayer stopped = picker.mediaPlayer;
        // Makes the file unreadable between the clicks, so the second load fails.
        FilesTabTest.unreadable(path);
        play.performClick();
        assertEquals("the stopped player is released", ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
        assertEquals("an unreadable file is not started", LocalAudioPicker.PlayState.stop, picker.playState);
        assertNull(picker.mediaPlayer);
    }

    @Test
    public void aFileMissingInvalidOrShorterThanAQuarterSecondIsRefusedWithItsReason() throws Exception {
        File dir = ed.getExternalCacheDir();
        // These bytes have no RIFF header, so Device.Container adds no track for them.
        Files.write(new File(dir, "text.wav").toPath(), "not audio".getBytes());
        // 11000 frames is about 0.249 s at 44.1 kHz, just under a quarter second (11025 frames).
        Device.tone(dir + "/short.wav", 11000, 16000);
        // gone.wav is never written; each file is paired with the message its refusal must show.
        Object[][] cases = {{"gone.wav", R.string.audio_file_missing}, {"text.wav", R.string.invalid_audio_file}, {"short.wav", R.string.audio_too_short}};
        for (Object[] file : cases) {
            // Calls onActivityResult directly with code 2000 and an "audioFile" path, skipping the
            // picker.
            ed.onActivityResult(2000, Activity.RESULT_OK, new Intent().putExtra("audioFile", dir + "/" + file[0]));
            ShadowLooper.idleMainLooper();
            assertTrue((String) file[0], Device.shownText().contains(ed.getString((Integer) file[1])));
        }
        // No refused file may change the clip: it is still TEN_S long.
        assertEquals(TEN_S, ed.project.getLength());
    }

    @Test
    public void anAudioDocumentIsCopiedResampledTo44kHzWithItsPeaksAndInserted() throws Exception {
        File song = new File(ed.getExternalCacheDir(), "song.wav");
        // Decoded as an AAC decoder gives it out: 1024 frames a buffer.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        // A 22050 Hz file of 22050 silent frames (4 bytes each), which is one second at its own
        // rate.
        RMWavFileWriter wav = new RMWavFileWriter(song.getPath(), 22050);
        wav.write(wav.handle, new byte[4 * 22050], 0, 4 * 22050);
        wav.close(wav.handle);
        ShadowActivity.IntentForResult request = pick(R.string.clip_edit_action_export);
        assertEquals(Arrays.asList(2002, Intent.ACTION_GET_CONTENT, "audio/*"), Arrays.asList(request.requestCode, request.intent.getAction(), request.intent.getType()));
        RMPrjStream[] streams = answer(request, Activity.RESULT_OK, new Intent().setData(shared(song)));
        // Resampled to 44100 Hz, one second is 44100 frames; the 2048-frame tolerance covers two
        // of the decoder's 1024-frame buffers.
        assertEquals("one second at 44.1 kHz", 44100, len(streams[1]), 2048);
        // The peaks file sits beside the stream's file with ".wfm" appended, as Device.tone writes
        // it for its tones.
        assertTrue(new File(streams[1].filePath + ".wfm").exists());
        // The resampled file keeps a UUID name and gains a "_resample44100.aac" suffix.
        assertTrue(streams[1].filePath, new File(streams[1].filePath).getName().matches("[0-9a-f-]{36}\\.wav_resample44100\\.aac"));
        // The source is named after the document's file, not the copy.
        assertEquals("song.wav", lastSourceName());
    }

    @Test
    public void aMediaPickGivenAsFilePathAndNameIsImported() throws Exception {
        String path = ed.getExternalCacheDir() + "/bgm.wav";
        // One second of tone; this request is answered with extras rather than a data URI.
        Device.tone(path, 44100, 16000);
        ShadowActivity.IntentForResult request = pick(-1);
        assertEquals(Arrays.asList(2001, Intent.ACTION_PICK, "audio/*"), Arrays.asList(request.requestCode, request.intent.getAction(), request.intent.getType()));
        // "bgm_name" becomes the source's name in place of the file's name.
        RMPrjStream[] streams = answer(request, Activity.RESULT_OK, new Intent().putExtra("file_path", path).putExtra("bgm_name", "Theme"));
        assertEquals(44100, len(streams[1]));
        assertEquals("Theme", lastSourceName());
    }

    @Test
    public void aVideosSoundIsConvertedToAacAndInsertedUnlessCancelled() throws Exception {
        File video = new File(ed.getExternalCacheDir(), "clip.mp4");
        // A WAV tone saved under an .mp4 name: Device.Container opens files by their RIFF header,
        // so it reads as one raw audio track.
        Device.tone(video.getPath(), 44100, 16000);
        Semaphore decode = new Semaphore(0);
        // Each decoder buffer waits for a permit, which holds the conversion in progress until the
        // cancel button has been pressed.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> {
            decode.acquireUninterruptibly();
            out.put(in);
        }));
        ShadowActivity.IntentForResult request = pick(R.string.clip_edit_action_share);
        assertEquals(Arrays.asList(2003, Intent.ACTION_GET_CONTENT, "video/*"), Arrays.asList(request.requestCode, request.intent.getAction(), request.intent.getType()));
        shadowOf(ed).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(shared(video)));
        until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.progress_cancel).performClick();
        // Cancelling must end in the import-failed message and leave the clip at TEN_S.
        until(() -> Device.shownText().contains(ed.getString(R.string.import_failed)));
        assertEquals(TEN_S, ed.project.getLength());
        // Far more permits than this test has buffers, so the cancelled run can drain and the
        // second import never blocks.
        decode.release(1 << 20);

        // The same video is picked again and this time left to finish.
        RMPrjStream[] streams = answer(pick(R.string.clip_edit_action_share), Activity.RESULT_OK, new Intent().setData(shared(video)));
        assertEquals(44100, len(streams[1]));
        // The video's sound ends in an .aac file with its .wfm peaks beside it.
        assertTrue(streams[1].filePath.endsWith(".aac") && new File(streams[1].filePath + ".wfm").exists());
        assertEquals("clip.mp4", lastSourceName());
    }

    /** Types the link into the link dialog and confirms; returns the download's progress dialog. */
    private ProgressDialog download(String url) {
        // This entry opens SongLinkDialog instead of another activity, so the returned request is
        // not used.
        pick(R.string.clip_edit_action_soundtone);
        SongLinkDialog link = (SongLinkDialog) ShadowDialog.getLatestDialog();
        // Words come before the URL, so the download works only if the link is taken out of the
        // surrounding text.
        link.urlField.setText("listen: " + url);
        link.confirmButton.performClick();
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aLinkIsDownloadedWithProgressAndInsertedUnlessCancelledOrFailed() throws Exception {
        Device.tone(ed.getExternalCacheDir() + "/song.wav", 44100, 16000);
        byte[] file = Files.readAllBytes(new File(ed.getExternalCacheDir(), "song.wav").toPath());
        Semaphore rest = new Semaphore(0);
        // Port 0 binds a free loopback port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/song.wav", exchange -> {
            // Sends the full Content-Length but only the first half of the body, then waits on
            // rest. Progress therefore stops at exactly 50 until a permit is released.
            exchange.sendResponseHeaders(200, file.length);
            OutputStream out = exchange.getResponseBody();
            out.write(file, 0, file.length / 2);
            out.flush();
            rest.acquireUninterruptibly();
            out.write(file, file.length / 2, file.length - file.length / 2);
            exchange.close();
        });
        server.start();
        String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        try {
            ProgressDialog progress = download(url + "/song.wav");
            // The first download halts at half; the assertion pins the reported value to exactly
            // 50.
            until(() -> progress.progressBar.getProgress() >= 50);
            assertEquals(50, progress.progressBar.getProgress());
            // One permit lets this exchange send its second half and finish.
            rest.release();
            until(() -> ed.project.getStreams().length > 1);
            assertEquals(44100, len(ed.project.getStreams()[1]));

            // The project directory's listing before the cancelled download; cancelling must leave
            // exactly these files.
            String[] before = new File(ed.getProjectDir()).list();
            ProgressDialog cancelled = download(url + "/song.wav");
            until(() -> cancelled.progressBar.getProgress() >= 50);
            cancelled.findViewById(R.id.progress_cancel).performClick();
            // After the cancel, the handler is still blocked on rest, so a permit lets it finish
            // its exchange.
            rest.release();
            until(() -> new File(ed.getProjectDir()).list().length == before.length);
            assertEquals(Arrays.asList(before), Arrays.asList(new File(ed.getProjectDir()).list()));
            // Only the first download's 44100 frames were added.
            assertEquals(TEN_S + 44100, ed.project.getLength());

            // No context handles /missing.wav, so the server answers with an error and the
            // download fails.
            download(url + "/missing.wav");
            until(() -> Device.shownText().contains(ed.getString(R.string.download_failed)));
            assertEquals(TEN_S + 44100, ed.project.getLength());
        } finally {
            // Stops at once without waiting for open exchanges, even when an assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void aSourceImportedIntoTheClipIsPreviewedAndInsertedAgain() throws Exception {
        // The clip's only stream, the tone rapidEdit opened.
        RMPrjStream tone = ed.project.getStreams()[0];
        String name = lastSourceName();
        // 10 s media info so the player can prepare the tone's file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone.filePath), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowActivity.IntentForResult request = pick(R.string.clip_edit_action_total_mirror);
        // Imported sources are listed under request code 2004.
        assertEquals(2004, request.requestCode);
        AudioImportedActivity imports = Robolectric.buildActivity(AudioImportedActivity.class, request.intent).setup().get();
        View row = imports.adapter.getView(0, null, imports.listView);
        assertEquals(name, ((TextView) row.findViewById(R.id.audio_name_view)).getText().toString());
        row.findViewById(R.id.miniPlayButton).performClick();
        assertEquals(View.VISIBLE, imports.filePlayer.getVisibility());
        assertEquals(name, imports.filePlayer.titleView.getText().toString());
        assertTrue(imports.filePlayer.mediaPlayer.isPlaying());

        imports.listView.performItemClick(null, 0, 0);
        RMPrjStream[] streams = answer(request, shadowOf(imports).getResultCode(), shadowOf(imports).getResultIntent());
        // Inserting an imported source again reuses its file instead of copying it, and takes all
        // TEN_S frames.
        assertEquals(tone.filePath, streams[1].filePath);
        assertEquals(TEN_S, len(streams[1]));
    }

    @Test
    public void theMiniPlayerReleasesEachPlayerItDropsAndPlaysNoFileItCannotLoad() throws Exception {
        String path = ed.project.getStreams()[0].filePath;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Kept as a controller so the activity can be paused and resumed below.
        ActivityController<AudioImportedActivity> imports = Robolectric.buildActivity(AudioImportedActivity.class, pick(R.string.clip_edit_action_total_mirror).intent).setup();
        MiniFilePlayer player = imports.get().filePlayer;
        View play = imports.get().adapter.getView(0, null, imports.get().listView).findViewById(R.id.miniPlayButton);
        play.performClick();
        // The player from the first click; it must be released by the time of the assertion below.
        MediaPlayer stopped = player.mediaPlayer;
        imports.pause().resume();
        play.performClick();
        // The play button pauses, and the next row click replaces that paused player.
        player.playButton.performClick();
        MediaPlayer paused = player.mediaPlayer;
        play.performClick();
        assertEquals("the stopped and the replaced paused player are released", Arrays.asList(ShadowMediaPlayer.State.END, ShadowMediaPlayer.State.END),
                Arrays.asList(shadowOf(stopped).getState(), shadowOf(paused).getState()));

        // Pauses again before the file is removed.
        player.playButton.performClick();
        assertTrue(new File(path).delete());
        // Ending a seek-bar touch on a deleted file must leave no player behind.
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(player.seekBar);
        assertNull("releasing the bar on a file gone plays nothing", player.mediaPlayer);
        FilesTabTest.unreadable(path);
        play.performClick();
        assertNull(player.mediaPlayer);
        // The play button stays unselected when the file cannot be loaded.
        assertFalse("an unreadable file is not started", player.playButton.isSelected());
    }
}
