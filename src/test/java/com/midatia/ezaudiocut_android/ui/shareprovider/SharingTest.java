/*
 * Robolectric tests for the ways other apps reach recordings. They pick one through a picker
 * activity that returns a FileProvider URI, browse the recording folder through a documents
 * provider, or send audio to an import activity that copies it into the library. The class-wide
 * WavExtractor shadow lets MediaExtractor see a single track only in files that RMWavFileWriter
 * can read, so duration checks and the refusal of broken files behave as on a device. The helpers
 * write real WAV files before inserting rows. Every launch first asserts that the manifest routes
 * the intent to the expected activity, so a changed intent filter fails the test.
 */
package com.midatia.ezaudiocut_android.ui.shareprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;

import com.midatia.core.RMPrj;
import com.midatia.core.RMWavFileWriter;
import com.midatia.ezaudiocut_android.EZAudioCutAPP;
import com.midatia.ezaudiocut_android.MainActivity;
import com.midatia.ezaudiocut_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.audio.dialog.AudioPlayerDialog;
import app.audio.edit.PathManager;
import app.audio.edit.ShareDialogHelper;
import app.audio.editor.record.ProjectManager;
import app.data.AudioListDao;
import app.data.AudioListModel;

/** Other apps reach the recordings: they pick one, browse them as documents, or send audio in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SharingTest.WavExtractor.class)
public class SharingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's own DAO, so rows inserted here are the ones the picker, the provider and the
     * importer read.
     */
    private final AudioListDao dao = ((EZAudioCutAPP) app).getAudioListDao();

    /** The device's extractor: a PCM WAV file holds one track of its length; any other file none. */
    @Implements(MediaExtractor.class)
    public static class WavExtractor extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            // frames is called by reflection with the path; a negative result marks a file it
            // cannot read as WAV.
            long frames = ReflectionHelpers.callStaticMethod(RMWavFileWriter.class, "frames",
                    ReflectionHelpers.ClassParameter.from(String.class, path));
            if (frames >= 0) {
                MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 44100, 2);
                // Duration is in microseconds: 44100 frames gives 44100 * 1000000 / 44100 =
                // 1000000, i.e. one second; the long multiply avoids int overflow.
                format.setLong(MediaFormat.KEY_DURATION, frames * 1000000 / 44100);
                // The track carries no sample bytes; only its format and duration matter to the
                // code under test.
                addTrack(DataSource.toDataSource(path), format, new byte[0]);
            }
            // The base shadow is called after addTrack so a WAV source has one track and any other
            // source has none.
            super.setDataSource(path);
        }
    }

    private static void wav(String path, int frames) {
        RMWavFileWriter wav = new RMWavFileWriter(path, 44100);
        // Four zero bytes per frame, written through the writer's own handle before it is closed.
        wav.write(wav.handle, new byte[4 * frames], 0, 4 * frames);
        wav.close(wav.handle);
        // The media player is told frames / 44 ms, e.g. 44100 frames gives 1002 ms, while the
        // extractor reports exactly 1000 ms; the import test expects 1000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(frames / 44, 0));
    }

    private AudioListModel record(String name, long created) {
        AudioListModel row = new AudioListModel();
        row.fileName = name;
        row.fileType = "wav";
        row.sourceType = "REC";
        row.createDate = new Date(created);
        // The file must exist at the row's path before insertion, because the screens and the
        // provider read it.
        wav(path(row), 88200);
        dao.insertAudio(row);
        return row;
    }

    private static String path(AudioListModel row) {
        // Files are named by uuid and type, not by the display name.
        return PathManager.getInstance().getRecordDir() + "/" + row.uuid + "." + row.fileType;
    }

    /** A file that another app offers through a content URI. */
    private Uri sent(String name, int frames) throws IOException {
        // The sender's file sits under external cache so the app's FileProvider can issue a
        // content URI for it; getUriForFile throws if the path is outside the provider's
        // configured roots.
        File file = new File(app.getExternalCacheDir(), "sender/" + name);
        file.getParentFile().mkdirs();
        // Negative frames write plain text, giving a file with no audio track.
        if (frames < 0) Files.write(file.toPath(), "not audio".getBytes());
        else wav(file.getPath(), frames);
        return FileProvider.getUriForFile(app, app.getPackageName() + ".provider", file);
    }

    /** Starts the activity that the manifest picks for an intent from another app. */
    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // MATCH_DEFAULT_ONLY mirrors how another app's implicit intent resolves, so this checks
        // the manifest filter, not just the class.
        assertEquals(type.getName(), app.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling lets posted loading and import work finish before the test looks at the activity.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private AudioShareProviderActivity.ItemViewHolder pickerRow(AudioShareProviderActivity picker, int position) {
        // Returns null for a row that is not laid out, so this is used only after the activity is
        // set up and the looper idled.
        return (AudioShareProviderActivity.ItemViewHolder) picker.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> received = new ArrayList<>();
        // Only broadcasts sent after this call are collected; the returned list fills as they
        // arrive.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    @Test
    @Config(qualifiers = "land")
    public void pickerGivesBackAReadableCopyOfTheTappedRecording() throws Exception {
        AudioListModel take = record("take", 5000);
        record("older", 1000);
        AudioShareProviderActivity picker = launch(AudioShareProviderActivity.class,
                new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*").addCategory(Intent.CATEGORY_OPENABLE));
        // The landscape qualifier makes the picker a two-column grid.
        assertEquals("grid", 2, ((GridLayoutManager) picker.recyclerView.getLayoutManager()).getSpanCount());
        // The newer recording (5000) comes first, so "older" sits at position 1.
        assertEquals("older", pickerRow(picker, 1).titleView.getText().toString());

        pickerRow(picker, 0).itemView.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(app.getPackageName() + ".provider", result.getData().getAuthority());
        // The returned path ends in the display name, not the uuid file name, so the picker hands
        // out a copy named after the title.
        assertTrue(result.getData().getPath().endsWith("/take.wav"));
        assertEquals("audio/x-wav", result.getType());
        // The read grant lets the receiving app open the URI without other permission; the bytes
        // read through it match the original file.
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (ParcelFileDescriptor fd = app.getContentResolver().openFileDescriptor(result.getData(), "r")) {
            assertArrayEquals(Files.readAllBytes(new File(path(take)).toPath()),
                    new FileInputStream(fd.getFileDescriptor()).readAllBytes());
        }
    }

    @Test
    public void pickerPreviewSavesARenameAndBackCancels() {
        record("take", 1000);
        AudioShareProviderActivity picker = launch(AudioShareProviderActivity.class,
                new Intent(Intent.ACTION_PICK).setType("audio/*"));
        // Portrait keeps a single column.
        assertEquals("list", 1, ((GridLayoutManager) picker.recyclerView.getLayoutManager()).getSpanCount());

        pickerRow(picker, 0).shareButton.performClick();
        AudioPlayerDialog preview = picker.previewDialog;
        // The preview opened from the picker hides its playback controls.
        assertEquals(View.GONE, preview.controlsContainer.getVisibility());
        preview.nameField.setText("interview");
        preview.closeButton.performClick();
        ShadowLooper.idleMainLooper();
        // Closing the preview saves the new name to the database and refreshes the row's title.
        assertEquals("interview", dao.getActive().get(0).fileName);
        assertEquals("interview", pickerRow(picker, 0).titleView.getText().toString());

        // Back finishes with RESULT_CANCELED, so the caller gets no URI.
        picker.backButton.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void documentsProviderListsRecordingsByNameAndOpensThemReadOnly() throws Exception {
        AudioListModel take = record("take", 1000);
        String authority = app.getPackageName() + ".documents";
        ContentResolver resolver = app.getContentResolver();
        Cursor roots = resolver.query(DocumentsContract.buildRootsUri(authority), null, null, null);
        assertTrue(roots.moveToFirst() && roots.getCount() == 1);
        String root = roots.getString(roots.getColumnIndexOrThrow(DocumentsContract.Root.COLUMN_DOCUMENT_ID));
        // The single root's document id is the recording folder's absolute path.
        assertEquals(PathManager.getInstance().getRecordDir(), root);

        Cursor files = resolver.query(DocumentsContract.buildChildDocumentsUri(authority, root), null, null, null);
        assertTrue(files.moveToFirst() && files.getCount() == 1);
        // A child's document id is its full file path; its display name is fileName plus type.
        assertEquals(path(take), files.getString(files.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DOCUMENT_ID)));
        assertEquals("take.wav", files.getString(files.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_DISPLAY_NAME)));
        assertEquals("audio/x-wav", files.getString(files.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_MIME_TYPE)));

        // The descriptor is requested as "rw" but must still be read-only: reading matches the
        // file and writing throws.
        try (ParcelFileDescriptor fd = resolver.openFileDescriptor(DocumentsContract.buildDocumentUri(authority, path(take)), "rw")) {
            assertArrayEquals(Files.readAllBytes(new File(path(take)).toPath()),
                    new FileInputStream(fd.getFileDescriptor()).readAllBytes());
            assertThrows(IOException.class, () -> new FileOutputStream(fd.getFileDescriptor()).write(1));
        }
        // The id climbs out of the root with "..", so opening it must fail even though a readable
        // WAV exists there.
        File outside = new File(root + "/../secret.wav");
        wav(outside.getPath(), 100);
        assertThrows(FileNotFoundException.class, () -> resolver.openFileDescriptor(
                DocumentsContract.buildDocumentUri(authority, outside.getPath()), "r"));
    }

    @Test
    public void importCopiesASharedFileIntoTheLibrary() throws Exception {
        Uri memo = sent("memo.wav", 44100);
        List<Intent> notices = broadcasts("Notice_Insert_RecFile");
        AudioImportActivity importer = launch(AudioImportActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(memo, "audio/x-wav"));

        AudioListModel row = dao.getActive().get(0);
        // 44100 frames import as 1000 ms, with source type IMPT and the name taken from the sent
        // file's name.
        assertEquals(List.of("memo", "wav", "IMPT", 1000L), List.of(row.fileName, row.fileType, row.sourceType, row.duration));
        assertArrayEquals(app.getContentResolver().openInputStream(memo).readAllBytes(), Files.readAllBytes(new File(path(row)).toPath()));
        // Exactly one insert notice is sent for one imported file.
        assertEquals(1, notices.size());
        assertEquals(app.getString(R.string.msg_import_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, importer.listView.getAdapter().getCount());
    }

    @Test
    public void aTurnedScreenDoesNotImportTheSharedFileAgain() throws Exception {
        ActivityController<AudioImportActivity> importer = Robolectric.buildActivity(AudioImportActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(sent("memo.wav", 44100), "audio/x-wav")).setup();
        // Recreation replays the same intent; still one row and one list entry means the import
        // runs once.
        importer.recreate();
        assertEquals(1, dao.getActive().size());
        assertEquals(1, importer.get().listView.getAdapter().getCount());
    }

    @Test
    public void shortOrBrokenFilesAreRefused() throws Exception {
        // 11025 frames is exactly 250000 µs and is kept; 11024 frames is 249977 µs and is refused;
        // the text file has no track and is refused.
        ArrayList<Uri> uris = new ArrayList<>(List.of(sent("quarter.wav", 11025), sent("short.wav", 11024), sent("broken.wav", -1)));
        launch(AudioImportActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        assertEquals(1, dao.getActive().size());
        assertEquals("quarter", dao.getActive().get(0).fileName);
        // Only the kept file remains in the recording folder, so copies of refused files are
        // removed.
        assertEquals("refused copies are deleted", 1, new File(PathManager.getInstance().getRecordDir()).list().length);

        launch(AudioImportActivity.class, new Intent(Intent.ACTION_SEND).setType("audio/*")
                .putExtra(Intent.EXTRA_STREAM, uris.get(2)));
        // A single refused file shows the invalid-file toast and adds no row.
        assertEquals(app.getString(R.string.alert_invalid_file), ShadowToast.getTextOfLatestToast());
        assertEquals(1, dao.getActive().size());
    }

    private static AudioPlayerDialog tap(AudioImportActivity importer, int position) {
        // Idling first lets the list load before the click; the click opens the detail dialog that
        // is returned.
        ShadowLooper.idleMainLooper();
        importer.listView.performItemClick(null, position, 0);
        return importer.detailDialog;
    }

    @Test
    public void importedRowsShareDeleteAndOpenInTheEditor() throws Exception {
        AudioListModel old = record("old", 1000);
        AudioImportActivity importer = launch(AudioImportActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(sent("memo.wav", 44100), "audio/x-wav"));
        AudioListModel memo = dao.getActive().get(0);

        tap(importer, 0).shareButton.performClick();
        // The first entry of the share sheet starts a chooser whose wrapped intent carries the
        // stream URI named after the recording.
        ShareDialogHelper.sheetView.contentView.container.getChildAt(0).performClick();
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/memo.wav"));

        // Position 1 is the older seeded row; deleting moves it to the recycle bin and out of this
        // list.
        tap(importer, 1).deleteButton.performClick();
        assertEquals(old.uuid, dao.getRecycled().get(0).uuid);
        assertEquals(1, importer.listView.getAdapter().getCount());

        // An open project in ProjectManager blocks editing with a busy toast and keeps the
        // importer open.
        ProjectManager.getInstance().project = new RMPrj();
        ProjectManager.getInstance().project.NewPrj("open");
        tap(importer, 0).editButton.performClick();
        assertEquals(app.getString(R.string.project_busy), ShadowToast.getTextOfLatestToast());
        assertFalse(importer.isFinishing());
        // Clearing the project lets the next edit tap go ahead.
        ProjectManager.getInstance().project = null;

        List<Intent> edits = broadcasts("Notice_Rapid_Edit_Audio");
        tap(importer, 0).editButton.performClick();
        assertTrue(importer.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The edit notice is posted with a delay: it has not arrived after 400 ms but has after
        // 500 ms, carrying the imported file's path.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(edits.isEmpty());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(path(memo), edits.get(0).getStringExtra("filePath"));
    }
}
