/*
 * Resolves the app's storage locations from a Context: external files directories for clips and
 * recordings, and UUID-named temporary directories under the external cache. Each getter creates
 * its directory when it is absent. The shared instance is read from the application object. It
 * also extracts file extensions from paths.
 */
package app.audio.edit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.midatia.ezaudiocut_android.EZAudioCutAPP;

import java.io.File;
import java.util.UUID;

public class PathManager {
    public Context context;

    public PathManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the instance kept on the application object rather than creating a new one.
     */
    public static PathManager getInstance() {
        EZAudioCutAPP app = (EZAudioCutAPP) EZAudioCutAPP.appContext;
        return app.pathManager;
    }

    /**
     * Returns the extension with its dot, using only the last path segment: "/a/b.mp3" gives
     * ".mp3", "/a.b/c" gives "", "x.wav" gives ".wav", and null or empty input gives "".
     */
    public String getExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return ("");
        }
        int startIndex = filePath.lastIndexOf("/");
        if (startIndex != -1) {
            String output = filePath.substring(startIndex + 1);
            int suffixIndex = output.lastIndexOf(".");
            if (suffixIndex != -1) {
                output = output.substring(suffixIndex);
            } else {
                output = "";
            }
            return (output);
        }

        int suffixIndex = filePath.lastIndexOf(".");
        if (suffixIndex != -1) {
            return (filePath.substring(suffixIndex));
        }
        return (""); // 没找到最后一个(.)
    }

    /**
     * Returns "" and shows a toast when external storage is unavailable, so callers must handle an
     * empty path.
     */
    public String getAudioDir() {
        File clipsDir = context.getExternalFilesDir("clips");
        if (clipsDir == null) {
            Toast.makeText(this.context, "Can't Access Storage", Toast.LENGTH_LONG)
                    .show();
            return "";
        }
        if (!clipsDir.exists()) {
            clipsDir.mkdir();
        }
        return clipsDir.getAbsolutePath();
    }

    /**
     * A failed mkdir is only logged, and the path is returned anyway.
     */
    public String getRecordDir() {
        File recordDir = context.getExternalFilesDir("record");
        if (!recordDir.exists()) {
            boolean res = recordDir.mkdir();
            if (!res) {
                Log.d("Create failed", "deed");
            }
        }
        return recordDir.getAbsolutePath();
    }

    /**
     * Each call makes a new UUID-named directory, so repeated calls never share a temp directory.
     */
    public String createTempDir() {
        File cacheDir = context.getExternalCacheDir();
        String uuid = UUID.randomUUID().toString();
        String tempDirPath = cacheDir.getAbsolutePath() + "/" + uuid;
        File tempDir = new File(tempDirPath);
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        return tempDir.getAbsolutePath();
    }
}
