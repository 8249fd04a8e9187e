/*
 * Copies each recorded song from the app's record directory into the shared Music area and
 * registers it with the system media library. On Android Q and later, it inserts a pending
 * MediaStore row, writes the file through the row's file descriptor, then clears the pending flag.
 * On older versions, it copies the file into a fresh random subdirectory under the public Music
 * directory and inserts a row that points at that path. Both branches skip songs whose source file
 * is missing, and both broadcast a media scan for the new entry.
 */
package app.audio.edit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import app.data.AudioListModel;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class MediaExportTask implements Runnable {
    public final ArrayList<AudioListModel> songs;
    public final Activity activity;

    public MediaExportTask(ArrayList<AudioListModel> songs, Activity activity) {
        this.songs = songs;
        this.activity = activity;
    }

    @Override
    public void run() {

        // Each song is handled on its own, and a missing file or a failed copy moves on to the
        // next song without stopping the loop.
        for (int index = 0; index < songs.size(); ++index) {
            AudioListModel audioItem = songs.get(index);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = this.activity.getContentResolver();
                Uri collection =
                        MediaStore.Audio.Media.getContentUri(
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                        ? MediaStore.VOLUME_EXTERNAL_PRIMARY
                                        : MediaStore.VOLUME_EXTERNAL);

                // Source files are named by the song's uuid plus its fileType, inside the record
                // directory.
                String sourcePath =
                        PathManager.getInstance().getRecordDir()
                                + "/"
                                + audioItem.uuid
                                + "."
                                + audioItem.fileType;
                File musicFile = new File(sourcePath);
                // write exist check
                if (!musicFile.exists()) {
                    continue;
                }

                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, audioItem.fileName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // A pending entry stays hidden from other apps until the flag is cleared after
                    // the copy finishes.
                    values.put(MediaStore.Audio.Media.IS_PENDING, 1);
                }
                // Places the file in a fixed subfolder of Music, relative to the primary external
                // volume.
                values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/EZAudioCut");
                values.put(
                        MediaStore.Audio.Media.MIME_TYPE,
                        ShareDialogHelper.getMimeType(musicFile));

                // Creates the MediaStore row; the file behind it is empty until the copy below
                // writes into it.
                Uri item = resolver.insert(collection, values);
                // Try-with-resources closes the descriptor once the copy has finished or failed.
                try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(item, "w", null)) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    FileOutputStream os = new FileOutputStream(fd);
                    FileUtils.copyStream(new FileInputStream(sourcePath), os);
                } catch (Exception e) {
                    e.printStackTrace();
                    // When the copy fails, the new entry is removed so no empty pending item is
                    // left in the library.
                    if (item != null) resolver.delete(item, null, null);
                    continue;
                }

                // The values are cleared so that the update changes only IS_PENDING and leaves the
                // name, path and MIME type as inserted.
                values.clear();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                }
                resolver.update(item, values, null, null);

                // Asks the media scanner to index the new content URI.
                Intent mediaScanIntent =
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(item);
                this.activity.sendBroadcast(mediaScanIntent);

            } else {

                ContentResolver resolver = this.activity.getContentResolver();

                String sourcePath =
                        PathManager.getInstance().getRecordDir()
                                + "/"
                                + audioItem.uuid
                                + "."
                                + audioItem.fileType;
                File musicFile = new File(sourcePath);
                // write exist check
                if (!musicFile.exists()) {
                    continue;
                }

                // create exported music's directory
                String musicPath =
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_MUSIC)
                                .getAbsolutePath()
                                + "/EZAudioCut";
                File file = new File(musicPath);
                if (!file.exists()) {
                    file.mkdir();
                }
                // create unique name directory
                musicPath = musicPath + "/" + UUID.randomUUID().toString();
                file = new File(musicPath);
                if (!file.exists()) {
                    file.mkdir();
                }
                // export music to file
                musicPath = musicPath + "/" + audioItem.fileName + "." + audioItem.fileType;
                // The existence check after the copy decides whether a library row is created, so
                // a failed copy adds nothing to the library.
                FileUtils.copyFile(sourcePath, musicPath);
                // export to system library
                if (new File(musicPath).exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.TITLE, audioItem.fileName);
                    values.put(
                            MediaStore.Audio.Media.DATE_ADDED,
                            System.currentTimeMillis() / 1000);
                    // The DATA column holds the absolute path of the copy, which is how this
                    // branch links the row to the file.
                    values.put(MediaStore.Audio.Media.DATA, musicPath);
                    values.put(
                            MediaStore.Audio.Media.MIME_TYPE,
                            ShareDialogHelper.getMimeType(musicFile));
                    // The returned URI is what the scan broadcast below points at.
                    Uri uri =
                            resolver.insert(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    Intent mediaScanIntent =
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    this.activity.sendBroadcast(mediaScanIntent);
                }
            }
        }
    }
}
