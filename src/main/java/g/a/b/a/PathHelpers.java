/*
 * Static path helpers that take a null path without throwing.
 */
package g.a.b.a;

import java.io.File;

/**
 * Small path and file helpers of the app.
 */
public class PathHelpers {

    /** The part of s after the last separator (all of s when it has none). */
    public static String afterLast(String s, String separator, int unused) {
        // Example: "/a/b.wav" with "/" gives "b.wav". With no separator, lastIndexOf is -1, so the
        // whole string comes back.
        return s == null ? null : s.substring(s.lastIndexOf(separator) + 1);
    }

    /** Whether the file at path exists and can be played. */
    public static boolean isPlayableFile(String path) {
        return path != null && new File(path).isFile();
    }
}
