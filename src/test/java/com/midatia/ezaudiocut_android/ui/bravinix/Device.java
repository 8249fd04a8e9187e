/*
 * Shared setup and test doubles for the editor's tests. start launches the app with a bound play
 * service and a pass-through raw-audio decoder; editTab, editor, rapidEdit and exportWav then walk
 * the UI to an open editor or an exported file. The Speaker shadow drains audio only by the
 * looper's clock, so played audio moves only while waitFor or another looper idle advances time.
 * tone writes the WAV and .wfm files that the Container shadow reads back as raw PCM tracks, and
 * the Mic shadow delivers sound only after a test adds to Mic.allowed. start resets Speaker.heard
 * and Mic.allowed, so it has to run before a test uses them.
 */
package com.midatia.ezaudiocut_android.ui.bravinix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.SystemClock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.midatia.core.RMEny;
import com.midatia.core.RMService.RMRecPlayService;
import com.midatia.ezaudiocut_android.AppStarter;
import com.midatia.ezaudiocut_android.MainActivity;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.cliplist.ClipListFragment;
import com.midatia.core.RMWavFileWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.audio.edit.PathManager;
import app.data.AudioListDao;
import app.data.AudioListModel;

/**
 * The phone's part in the editor's tests: a speaker, a microphone and a media extractor that reads
 * WAV files, all running on the test's clock (44.1 kHz stereo, 16 bit).
 */
public final class Device {
    /**
     * Frames per second for every tone, the speaker's drain and the extractor's seeks and times.
     */
    static final int RATE = 44100;

    /**
     * Starts the app; the system runs the play service for whoever binds it, and decodes raw audio
     * in 64 KB buffers as a phone's decoder does.
     */
    public static MainActivity start() throws Exception {
        // Registered before the app starts, so any raw-audio codec created at startup uses it; it
        // copies input to output unchanged.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        Speaker.heard.reset();
        Mic.allowed.set(0);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AppStarter.start();
        RMRecPlayService service = Robolectric.buildService(RMRecPlayService.class).create().get();
        // The service is created here and its binder registered, so a bindService for this
        // component connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RMRecPlayService.class), service.onBind(null));
        return main;
    }

    /** Opens the Edit tab. */
    public static ClipListFragment editTab(MainActivity main) {
        main.bottomNav.setSelectedItemId(R.id.navigation_edit);
        ShadowLooper.idleMainLooper();
        // Two levels of primary navigation fragment: the activity's host first, then the fragment
        // the Edit tab shows.
        return (ClipListFragment) main.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Brings up the editor that the clip list started; its window gets focus. */
    public static ActivityController<BraviNixActivity> editor(MainActivity main) {
        // After setup the editor's window is given focus.
        return Robolectric.buildActivity(BraviNixActivity.class, editorRequest(main).intent).setup().windowFocusChanged(true);
    }

    /** The last start of the editor for a result. */
    public static ShadowActivity.IntentForResult editorRequest(MainActivity main) {
        ShadowActivity.IntentForResult request;
        // Skips requests made for other activities until it finds one for BraviNixActivity.
        do {
            request = shadowOf(main).getNextStartedActivityForResult();
        }
        while (!BraviNixActivity.class.getName().equals(request.intent.getComponent().getClassName()));
        return request;
    }

    /** "Edit" on a recording of the Files list: a tone of the given frames, opened in a new clip. */
    public static ActivityController<BraviNixActivity> rapidEdit(MainActivity main, int frames) throws Exception {
        String path = PathManager.getInstance().getRecordDir() + "/tone.wav";
        tone(path, frames, 16000);
        // The broadcast sent by "Edit" in the Files list; editorRequest then expects the main
        // activity to have started the editor for a result.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("Notice_Rapid_Edit_Audio").putExtra("filePath", path));
        // 200 ms of looper time lets the broadcast be handled before the editor's request is
        // looked up.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ActivityController<BraviNixActivity> editor = editor(main);
        // The clip loads asynchronously, and its length stays 0 until it is in.
        waitFor(() -> editor.get().project.getLength() > 0);
        return editor;
    }

    /** Runs the main looper (and its clock) until done holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier done) throws Exception {
        // Real time bounds the wait at 20 s while each step advances the looper clock 10 ms; the 2
        // ms sleep gives background threads real time to run.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
        // A final idle runs whatever the thread that made done true has posted. A timeout is not
        // reported here; callers check done themselves.
        ShadowLooper.idleMainLooper();
    }

    /** The text views of the dialog shown last, joined. */
    public static String shownText() {
        StringBuilder text = new StringBuilder();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void texts(View view, StringBuilder text) {
        // Each text is followed by '|', so callers can look for one view's text with contains.
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('|');
        // Depth-first, in child order, through the whole decor view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), text);
    }

    /** Clicks the view of the dialog shown last whose text is text. */
    public static void click(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when the latest dialog has already been dismissed.
        assertTrue(dialog.isShowing());
        // find returns null when no view has this text, so a missing label ends in a
        // NullPointerException here.
        find(dialog.getWindow().getDecorView(), text).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static View find(View view, String text) {
        // Only an exact text match counts, and the first match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Exports the whole clip of an open editor as WAV and waits for its row in the Files list. */
    public static AudioListModel exportWav(Activity ed) throws Exception {
        // Selecting all and choosing WAV opens the export dialog, which must show a duration under
        // one minute ("00:00:") and high quality.
        shadowOf(ed).clickMenuItem(R.id.menu_select_all);
        click("WAV");
        assertTrue(shownText().contains(ed.getString(R.string.duration) + ":  00:00:") && shownText().contains(ed.getString(R.string.quality) + ":  " + ed.getString(R.string.high_quality)));
        click(ed.getString(R.string.menu_export_all));
        AudioListDao files = new AudioListDao(ed);
        // The row is written off the main thread, so the wait lasts until the Files list has an
        // active row, which is then taken as the export.
        waitFor(() -> !files.getActive().isEmpty());
        return files.getActive().get(0);
    }

    /**
     * Exports the whole clip of an open editor as WAV: one row (type EXPT) in the Files list, one
     * "Notice_Insert_RecFile", and the file holds the clip's audio.
     */
    public static void exportsTheWholeClipToTheFilesList(Activity ed, String clipFile) throws Exception {
        // A one-element array so the anonymous receiver can count into it.
        int[] notices = {0};
        LocalBroadcastManager.getInstance(ed).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notices[0]++;
            }
        }, new IntentFilter("Notice_Insert_RecFile"));
        // Read before exporting so its bytes can be compared whole with the exported file.
        byte[] tone = Files.readAllBytes(new File(clipFile).toPath());
        AudioListModel row = exportWav(ed);
        // The row must be an EXPT wav with a 10000 ms duration.
        assertEquals(Arrays.asList("EXPT", "wav", 10000L), Arrays.asList(row.sourceType, row.fileType, row.duration));
        assertTrue(row.fileName, row.fileName.matches("Export [0-9].*"));
        byte[] wav = Files.readAllBytes(new File(PathManager.getInstance().getRecordDir(), row.uuid + ".wav").toPath());
        // Equal byte for byte, header and samples alike.
        assertArrayEquals(tone, wav);
        // The notice follows the row's insert on the export thread.
        waitFor(() -> notices[0] > 0);
        assertEquals(1, notices[0]);
    }

    /** A tone of the given frames as a WAV file (both channels alike) with its .wfm peaks. */
    public static byte[] tone(String path, int frames, int amp) {
        // 16-bit little-endian samples with the same value in both channels, 4 bytes per frame;
        // amp must stay within short range.
        byte[] pcm = new byte[frames * 4];
        for (int i = 0; i < frames; i++) {
            // A 440 Hz sine at RATE; frame 0 is 0, and the peak is amp.
            short v = (short) (amp * Math.sin(2 * Math.PI * 440 * i / RATE));
            pcm[4 * i] = pcm[4 * i + 2] = (byte) v;
            pcm[4 * i + 1] = pcm[4 * i + 3] = (byte) (v >> 8);
        }
        RMWavFileWriter wav = new RMWavFileWriter(path, RATE);
        wav.write(wav.handle, pcm, 0, pcm.length);
        wav.close(wav.handle);
        // Writes the peaks file from the same PCM, so the editor finds ready .wfm data next to
        // each tone.
        RMEny peaks = new RMEny(path, 2);
        peaks.writePcm(pcm, 0, pcm.length, 2, 2);
        peaks.close();
        return pcm;
    }

    /**
     * The audio output: a track buffer as large as the track asks, drained at 44.1 kHz of the
     * test's clock while playing. A write takes what fits (a blocking one waits for room, also before
     * the first play, until the track pauses); the position listener hears each period played.
     */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /** What came out of the speaker, in order. */
        public static final ByteArrayOutputStream heard = new ByteArrayOutputStream();

        /**
         * Read for the track's buffer size and passed to the position event.
         */
        @RealObject AudioTrack track;
        /**
         * Written but not yet played bytes, kept at most getBufferSizeInFrames() * 4.
         */
        private final ByteArrayOutputStream queued = new ByteArrayOutputStream();
        /**
         * volatile because a blocked writer polls paused while another thread pauses the track.
         */
        private volatile boolean playing, paused;
        /**
         * playedFrames counts from the last flush; since and sinceFrames are the clock time of the
         * last play and the frames drained since then; notified is the last playedFrames reported.
         */
        private long playedFrames, periodFrames, since, sinceFrames, notified;

        @Implementation
        protected int native_write_byte(byte[] data, int off, int size, int format, boolean blocking) {
            int done = 0;
            while (done < size) {
                int n;
                synchronized (this) {
                    drain();
                    // Room left in whole 4-byte frames: & ~3 rounds down, so 10 bytes of room take
                    // 8. The Math.max below keeps a negative room from being written or counted.
                    n = Math.min(size - done, track.getBufferSizeInFrames() * 4 - queued.size()) & ~3;
                    queued.write(data, off + done, Math.max(n, 0));
                }
                done += Math.max(n, 0);
                // A full buffer ends a non-blocking write with a partial count. A blocking write
                // retries every 1 ms, and because drain frees room only while playing, before play
                // it waits until the track pauses.
                if (n > 0) continue;
                if (!blocking || paused) break;
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // Bytes accepted, which may be fewer than size.
            return done;
        }

        /** Moves what the clock says was played from the buffer to the listener's ear. */
        private synchronized void drain() {
            // Nothing drains before play or after a pause.
            if (!playing) return;
            long now = SystemClock.uptimeMillis();
            // Frames the clock allows since play, minus those already drained, capped by what is
            // queued. For example, 10 ms after play at 44100 Hz gives 441 frames, or fewer if less
            // is queued.
            int frames = (int) Math.min(queued.size() / 4, (now - since) * RATE / 1000 - sinceFrames);
            if (frames <= 0) return;
            sinceFrames += frames;
            // Rebuilds the queue with only the unplayed tail.
            byte[] all = queued.toByteArray();
            heard.write(all, 0, frames * 4);
            queued.reset();
            queued.write(all, frames * 4, all.length - frames * 4);
            playedFrames += frames;
            // One event for each whole period crossed. With a 441-frame period, notified 0 and
            // playedFrames 1000, two events are posted and notified becomes 882.
            for (; periodFrames > 0 && playedFrames - notified >= periodFrames; notified += periodFrames) {
                try {
                    // Goes through AudioTrack's own private native-event entry by reflection, so
                    // the track's registered position listener is called as on a device.
                    Method post = AudioTrack.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class, int.class, Object.class);
                    post.setAccessible(true);
                    post.invoke(null, new WeakReference<>(track), 4, 0, 0, null);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        @Implementation
        protected int native_set_pos_update_period(int frames) {
            // A period of 0 turns the events off, since drain loops only while periodFrames > 0.
            periodFrames = frames;
            return 0;
        }

        @Override
        @Implementation
        protected void play() {
            super.play();
            // Restarts the drain clock, so time spent paused is never counted as played.
            since = SystemClock.uptimeMillis();
            sinceFrames = 0;
            playing = true;
            paused = false;
        }

        @Implementation
        protected void native_pause() {
            // Drains what played up to this moment before stopping, so the head position includes
            // it.
            drain();
            playing = false;
            paused = true;
        }

        @Override
        @Implementation
        protected synchronized void flush() {
            // Queued audio is dropped unplayed, and the head position and period count restart
            // from 0.
            super.flush();
            queued.reset();
            playedFrames = notified = 0;
        }

        @Override
        @Implementation
        protected int getPlaybackHeadPosition() {
            // Drains first, so the head position follows the test clock at the moment it is read.
            drain();
            return (int) playedFrames;
        }
    }

    /**
     * The microphone (a headset's): a 440 Hz tone, as many frames as the test lets through.
     * (Robolectric's own AudioRecord gives a 22050-byte minimum buffer for stereo, which AudioRecord
     * then refuses.)
     */
    @Implements(AudioRecord.class)
    public static class Mic {
        public static final int AMP = 12000;
        /**
         * Frames the microphone may still deliver; each read takes from it.
         */
        public static final AtomicInteger allowed = new AtomicInteger();
        /**
         * Every delivered frame in order; its size also sets the sine's phase, so one read
         * continues the wave of the last.
         */
        public static final ByteArrayOutputStream heard = new ByteArrayOutputStream();

        @Implementation
        protected AudioDeviceInfo getRoutedDevice() {
            // Reports a wired headset as the route of every recording.
            return AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        }

        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            // A fixed 3584 bytes, which is 896 stereo 16-bit frames.
            return 3584;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            // 0 reports success, so recording starts with no real device.
            return 0;
        }

        @Implementation
        protected int native_read_in_byte_array(byte[] b, int off, int size, boolean blocking) throws Exception {
            // Whole frames that both fit and are allowed; size 3584 with 500 allowed gives 500
            // frames (2000 bytes). With none allowed the read sleeps 1 ms and returns 0 instead of
            // blocking.
            int n = Math.min(size / 4, allowed.get());
            if (n == 0) Thread.sleep(1);
            allowed.addAndGet(-n);
            for (int i = 0; i < n; i++) {
                // The same 440 Hz sine as Device.tone, at AMP.
                short v = (short) (AMP * Math.sin(2 * Math.PI * 440 * (heard.size() / 4) / RATE));
                byte[] frame = {(byte) v, (byte) (v >> 8), (byte) v, (byte) (v >> 8)};
                System.arraycopy(frame, 0, b, off + 4 * i, 4);
                heard.write(frame, 0, 4);
            }
            return n * 4;
        }
    }

    /** Media files: a WAV file is read as one raw PCM track (at the header's rate) that can seek. */
    @Implements(MediaExtractor.class)
    public static class Container extends ShadowMediaExtractor {
        @Override
        @Implementation
        protected void setDataSource(String path) {
            try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
                byte[] header = new byte[44];
                // Only a file that yields a full 44-byte header starting with "RIFF" gets a track;
                // anything else reaches the parent with no track added.
                if (file.read(header) == 44 && new String(header, 0, 4).equals("RIFF")) {
                    // Everything after the 44-byte header is taken as PCM.
                    byte[] pcm = new byte[(int) file.length() - 44];
                    file.readFully(pcm);
                    // Byte offset 24 of a canonical WAV header holds the sample rate,
                    // little-endian.
                    int rate = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(24);
                    MediaFormat format = MediaFormat.createAudioFormat("audio/raw", rate, 2);
                    // Duration in µs: bytes / 4 frames × 1,000,000 / rate; 22050 frames at 22050
                    // Hz give 1,000,000.
                    format.setLong(MediaFormat.KEY_DURATION, pcm.length / 4 * 1000000L / rate);
                    addTrack(DataSource.toDataSource(path), format, pcm);
                }
            } catch (Exception ignored) {
            }
            // The parent then opens the path and finds the track just added for it.
            super.setDataSource(path);
        }

        /**
         * Sets the selected track's read position straight to the byte of the requested frame:
         * timeUs × RATE / 1,000,000 frames × 4 bytes, so 500000 µs gives frame 22050 and byte
         * 88200. RATE is used whatever rate the track has.
         */
        @Implementation
        protected void seekTo(long timeUs, int mode) throws Exception {
            ((int[]) field("trackSampleReadPositions").get(this))[(int) field("selectedTrackIndex").get(this)] = (int) (timeUs * RATE / 1000000) * 4;
        }

        /**
         * The inverse of seekTo: the read position in bytes / 4 gives frames, turned into µs at
         * RATE.
         */
        @Implementation
        protected long getSampleTime() throws Exception {
            return ((int[]) field("trackSampleReadPositions").get(this))[(int) field("selectedTrackIndex").get(this)] / 4 * 1000000L / RATE;
        }

        /**
         * Private fields of ShadowMediaExtractor, so seekTo and getSampleTime depend on these
         * names.
         */
        private static Field field(String name) throws Exception {
            Field f = ShadowMediaExtractor.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }
    }
}
