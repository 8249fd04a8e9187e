/*
 * Exercises the Files tab end to end. record() writes a WAV file and its database row before the
 * app starts. Each test then launches through AppStarter, finds the list fragment in the
 * navigation host and drives it with touch events, dialog buttons and share-sheet rows. Results
 * are read back from the adapter, the DAO, the intents the app starts, and MediaStoreStandIn, a
 * provider under the media authority that keeps what is exported. MediaPlayer runs on
 * Robolectric's shadow, so each file's length or failure is registered with it first.
 */
package com.midatia.ezaudiocut_android.ui.audiolist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.fragment.NavHostFragment;

import com.midatia.core.RMWavFileWriter;
import com.midatia.ezaudiocut_android.AppStarter;
import com.midatia.ezaudiocut_android.EZAudioCutAPP;
import com.midatia.ezaudiocut_android.MainActivity;
import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.audio.dialog.AudioPlayerDialog;
import app.audio.edit.PathManager;
import app.audio.edit.ShareDialogHelper;
import app.audio.editor.record.AppPrefs;
import app.data.AudioListDao;
import app.data.AudioListModel;

/** The Files tab from the app's start, with recordings that the test puts in the database and record folder. */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {
    /**
     * JUnit builds a new instance for each test, so these fields are read after Robolectric has
     * set up that test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioListDao dao = ((EZAudioCutAPP) app).getAudioListDao();

    /** A two-second silent WAV in the record folder and its row; MediaPlayer is told its length. */
    public static AudioListModel record(String name, long created, boolean recycled) {
        // record() is static so StartTest can call it too, and it therefore reaches the DAO
        // through EZAudioCutAPP.appContext.
        AudioListModel row = new AudioListModel();
        row.fileName = name;
        row.fileType = "wav";
        row.sourceType = "REC";
        // This 2000 ms matches both the length registered with MediaPlayer and what the list shows
        // as 00:00:02.
        row.duration = 2000;
        row.createDate = new Date(created);
        row.recycle = recycled;
        // The path uses row.uuid before the row is inserted, so the uuid the model already holds
        // names the file.
        String path = path(row);
        RMWavFileWriter wav = new RMWavFileWriter(path, 44100);
        // These are zero bytes, and 88200 is 2 × 44100, the rate given to the writer, which keeps
        // the data in line with the two-second duration.
        wav.write(wav.handle, new byte[4 * 88200], 0, 4 * 88200);
        wav.close(wav.handle);
        // A 2000 ms duration with no prepare delay, so a player opened on this path prepares at
        // once and reports two seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ((EZAudioCutAPP) EZAudioCutAPP.appContext).getAudioListDao().insertAudio(row);
        return row;
    }

    public static String path(AudioListModel row) {
        // A wav row with uuid U is stored at the record folder plus /U.wav. Shared and exported
        // copies carry fileName instead, as the share tests check.
        return PathManager.getInstance().getRecordDir() + "/" + row.uuid + "." + row.fileType;
    }

    /** Makes the file at path unreadable audio, which the phone's player refuses to open. */
    public static void unreadable(String path) throws IOException {
        // These bytes only make the file exist. The player's failure comes from the IOException
        // registered next.
        Files.write(new File(path).toPath(), "not audio".getBytes());
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("Prepare failed."));
        // As on a device: a call in the wrong state throws or turns into an error event.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    private static AudiolistFragment files(MainActivity main) {
        // The Files list is the navigation graph's start destination, so right after start it is
        // the host's first child fragment.
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.view);
        return (AudiolistFragment) host.getChildFragmentManager().getFragments().get(0);
    }

    private static List<String> names(AudiolistFragment files) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < files.listAdapter.getCount(); i++) {
            // Each row is built fresh through getView with no recycled view. Names therefore come
            // from the adapter's data in order, whether or not a row is on screen.
            names.add(((AudioListItem) files.listAdapter.getView(i, null, files.listView)).titleView.getText().toString());
        }
        return names;
    }

    /** A finger on the middle of a row, held for the given time. */
    private static void touch(ListView list, int position, long holdMs) {
        // A ListView's children cover only the visible rows, so the position is shifted by the
        // first visible one.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // DOWN and UP share one down time, and the looper clock advances holdMs between them: 50
        // ms reads as a tap, 1000 ms as a long press.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The extra 200 ms lets handlers posted on release run before the caller checks.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private static AudioPlayerDialog tap(AudiolistFragment files, int position) {
        touch(files.listView, position, 50);
        AudioPlayerDialog dialog = (AudioPlayerDialog) ShadowDialog.getLatestDialog();
        // Window focus is reported to the dialog by hand before the test uses it.
        dialog.onWindowFocusChanged(true);
        return dialog;
    }

    /** The share sheet's rows: share, preview, export (separators between them). */
    private static void sheetRow(int index) {
        // Separators sit at the odd indices, so sheet rows 0, 1 and 2 are children 0, 2 and 4.
        ShareDialogHelper.sheetView.contentView.container.getChildAt(2 * index).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent started() {
        // Each call takes the next started intent off Robolectric's queue, or returns null when
        // none is waiting.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void listsActiveRecordingsNewestFirstWithTheirDetails() {
        // The creation times are 1000, 5000 and 9000 ms. The recycled row never appears, and the
        // rest sort newest first, giving new then old.
        record("old", 1000, false);
        AudioListModel newest = record("new", 5000, false);
        record("binned", 9000, true);
        AudiolistFragment files = files(AppStarter.start());

        assertEquals(List.of("new", "old"), names(files));
        AudioListItem row = (AudioListItem) files.listAdapter.getView(0, null, files.listView);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(newest.createDate), row.dateView.getText().toString());
        assertEquals("00:00:02", row.durationView.getText().toString());
        assertEquals("WAV", row.formatView.getText().toString());
        assertEquals("REC", row.sourceView.getText().toString());
        assertEquals(View.VISIBLE, row.selectionCard.getVisibility());
    }

    @Test
    public void playerDialogPlaysPausesAndSavesANewName() throws Exception {
        AudioListModel take = record("take", 1000, false);
        AudiolistFragment files = files(AppStarter.start());
        AudioPlayerDialog dialog = tap(files, 0);
        assertEquals("autoplay", AudioPlayerDialog.PlayState.play, dialog.playState);
        assertTrue(dialog.mediaPlayer.isPlaying());
        // The looper clock moves 1 s into the 2 s file. The real 200 ms sleep gives timer-driven
        // updates time to post before the second idle, so the bar is at least 50 and the time
        // reads 00:00:01.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue("the bar follows playback", dialog.seekBar.getProgress() >= 50);
        assertEquals("00:00:01", dialog.currentTimeText.getText().toString());

        dialog.playButton.performClick();
        assertEquals(AudioPlayerDialog.PlayState.pause, dialog.playState);
        assertFalse(dialog.mediaPlayer.isPlaying());
        dialog.nameField.setText("  interview ");
        // The player is kept before closing, because closing releases it and its shadow then
        // reports END.
        MediaPlayer player = dialog.mediaPlayer;
        dialog.closeButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("released", ShadowMediaPlayer.State.END, shadowOf(player).getState());
        AudioListModel saved = dao.getActive().get(0);
        assertEquals(take.uuid, saved.uuid);
        assertEquals("interview", saved.fileName);
        // Saving trims the typed name, clears the row's newItem flag and updates the list.
        assertFalse(saved.newItem);
        assertEquals(List.of("interview"), names(files));

        // With autoStartPlay off, the next tap opens the dialog stopped.
        AppPrefs.get().prefs.edit().putBoolean("autoStartPlay", false).commit();
        assertEquals(AudioPlayerDialog.PlayState.stop, tap(files, 0).playState);
    }

    @Test
    public void playerDialogReportsARecordingThatCannotBeOpened() throws Exception {
        AudioListModel broken = record("broken", 1000, false);
        // The row stays listed, but opening its file fails. No player is kept, the state stays
        // stop and the file_open_failed toast appears.
        unreadable(path(broken));
        AudioPlayerDialog dialog = tap(files(AppStarter.start()), 0);
        assertEquals(AudioPlayerDialog.PlayState.stop, dialog.playState);
        assertNull(dialog.mediaPlayer);
        assertEquals(app.getString(R.string.file_open_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerDialogEditSendsTheFileToTheEditTab() {
        AudioListModel take = record("take", 1000, false);
        MainActivity main = AppStarter.start();
        String[] step1 = {null};
        // Captures the filePath extra that Notice_Rapid_Edit_Audio_Step1 carries on the app's
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                step1[0] = intent.getStringExtra("filePath");
            }
        }, new IntentFilter("Notice_Rapid_Edit_Audio_Step1"));

        // Edit switches to the edit destination and, within the 200 ms idle, sends the recording's
        // stored path.
        tap(files(main), 0).editButton.performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(R.id.navigation_edit, main.navController.getCurrentDestination().getId());
        assertEquals(path(take), step1[0]);
    }

    @Test
    public void playerDialogDeleteRecyclesAndShareSendsTheOneFile() throws Exception {
        AudioListModel kept = record("kept", 1000, false);
        AudioListModel gone = record("gone", 2000, false);
        AudiolistFragment files = files(AppStarter.start());

        // gone was created later (2000 > 1000), so it is row 0. Deleting it moves it to the
        // recycled rows and leaves kept as the only active one.
        tap(files, 0).deleteButton.performClick();
        assertEquals(List.of("kept"), names(files));
        assertEquals(kept.uuid, dao.getActive().get(0).uuid);
        assertEquals(gone.uuid, dao.getRecycled().get(0).uuid);

        // Sheet row 0 starts a chooser whose EXTRA_INTENT is the ACTION_SEND for this one file.
        // The file goes through the app's .provider authority and is named kept.wav, not by its
        // uuid.
        tap(files, 0).shareButton.performClick();
        sheetRow(0);
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/x-wav", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/kept.wav"));
    }

    /** The system's media store: each entry's bytes go to a file of its own. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * This list is static and never cleared. An insert's index is its position here, so the
         * test's reading of index 1 as the second export depends on this list being empty before
         * that test.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The test polls this list with real sleeps while the export runs, so insert and update
         * are synchronized.
         */
        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            // Returns the given URI with the row's index appended, so the second insert gets a URI
            // ending in /1.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size() - 1));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Bytes written through the returned descriptor land in the cache file "media" plus
            // the index, for example media1.
            File file = new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public synchronized int update(Uri uri, ContentValues values, String where, String[] args) {
            // Merges the new values into the row named by the URI's last segment. The test waits
            // for is_pending to change to 0 here.
            rows.get(Integer.parseInt(uri.getLastPathSegment())).putAll(values);
            return 1;
        }

        /**
         * Query, getType and delete answer null or 0, and nothing the test checks goes through
         * them.
         */
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void multiSelectRecyclesOrSharesTheChosenRows() throws Exception {
        // Created at 3000, 2000 and 1000, the rows list as a, b, c, so checking positions 0 and 2
        // picks a and c.
        AudioListModel a = record("a", 3000, false);
        record("b", 2000, false);
        AudioListModel c = record("c", 1000, false);
        MainActivity main = AppStarter.start();
        AudiolistFragment files = files(main);

        // The select menu item enters selection mode, which hides the bottom navigation and shows
        // the selection toolbar.
        shadowOf(main).clickMenuItem(R.id.select);
        assertEquals(View.GONE, main.bottomNav.getVisibility());
        assertEquals(View.VISIBLE, files.selectedTool.getVisibility());
        ListView list = files.listView;
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        // The title counts checked rows over all rows: 2 of 3.
        assertEquals("Selected(2/3)", files.choiceModeCallback.titleText.getText().toString());

        // toolTwo opens the share sheet. Its row 0 shares both files in list order through one
        // ACTION_SEND_MULTIPLE.
        files.selectedTool.toolTwo.performClick();
        sheetRow(0);
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(uris.get(0).getPath().endsWith("/a.wav") && uris.get(1).getPath().endsWith("/c.wav"));

        files.selectedTool.toolTwo.performClick();
        // Row 1 previews with ACTION_VIEW on a URI from the same provider authority.
        sheetRow(1);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uris.get(0).getAuthority(), view.getData().getAuthority());

        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        files.selectedTool.toolTwo.performClick();
        sheetRow(2);
        // The export completes in its own time, so the test polls up to 500 × 10 ms = 5 s for the
        // second entry, c, to reach is_pending 0.
        for (int i = 0; i < 500 && (MediaStoreStandIn.rows.size() < 2 || MediaStoreStandIn.rows.get(1).getAsInteger("is_pending") != 0); i++) Thread.sleep(10);
        assertEquals("published", 0, (int) MediaStoreStandIn.rows.get(1).getAsInteger("is_pending"));
        assertEquals("Music/EZAudioCut", MediaStoreStandIn.rows.get(1).getAsString("relative_path"));
        assertEquals("c", MediaStoreStandIn.rows.get(1).getAsString("_display_name"));
        // The bytes published to media1 must equal the recorded file's bytes.
        assertArrayEquals(Files.readAllBytes(new File(path(c)).toPath()),
                Files.readAllBytes(new File(app.getCacheDir(), "media1").toPath()));

        // toolOne recycles the checked rows. Only b stays listed, two rows are recycled, and a's
        // file is still on disk.
        files.selectedTool.toolOne.performClick();
        assertEquals(List.of("b"), names(files));
        assertEquals(2, dao.getRecycled().size());
        assertTrue(new File(path(a)).exists());
    }

    @Test
    public void longPressOnARowStartsSelectionWithIt() {
        record("a", 2000, false);
        record("b", 1000, false);
        MainActivity main = AppStarter.start();
        AudiolistFragment files = files(main);
        // Held for 1000 ms on position 1, the touch reads as a long press, so selection starts
        // with that row checked (1 of 2).
        touch(files.listView, 1, 1000);
        assertEquals(View.VISIBLE, files.selectedTool.getVisibility());
        assertEquals("Selected(1/2)", files.choiceModeCallback.titleText.getText().toString());
        assertTrue(files.listView.isItemChecked(1));
    }

    @Test
    public void settingsMenuOpensSettingsAfterTheInterstitial() {
        MainActivity main = AppStarter.start();
        // Within the first minute after start, the settings screen starts at once with no ad.
        shadowOf(main).clickMenuItem(R.id.settings);
        assertEquals("no ad in the first minute", SettingActivity.class.getName(), started().getComponent().getClassName());

        // Once the looper clock moves 60 s, an interstitial shows first, and SettingActivity
        // starts only after it is dismissed.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        shadowOf(main).clickMenuItem(R.id.settings);
        ShadowLooper.idleMainLooper();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertNull(started());
        ad.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void insertNoticeReloadsTheList() {
        AudiolistFragment files = files(AppStarter.start());
        // The list starts empty. The row added afterwards appears only after Notice_Insert_RecFile
        // is broadcast and the looper idles.
        assertEquals(0, files.listAdapter.getCount());
        record("recorded", 1000, false);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("Notice_Insert_RecFile"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("recorded"), names(files));
    }
}
