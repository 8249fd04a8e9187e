/*
 * Stand-in for the PRDownloader library (com.mindorks.android:prdownloader), which no registry
 * here serves. It holds only the members that the app calls, written from its callers.
 */
package com.downloader;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PRDownloader {

    static Context context;
    static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
    /** Temp files of downloads that have not finished, with the time they were last written. */
    static final Map<String, Long> unfinished = new ConcurrentHashMap<>();

    public static void initialize(Context context, PRDownloaderConfig config) {
        PRDownloader.context = context.getApplicationContext();
        PRDownloader.config = config;
    }

    /** Deletes, on a background thread, the temp files of downloads left unfinished for days. */
    public static void cleanUp(final int days) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long limit = System.currentTimeMillis() - days * 24L * 3600 * 1000;
                for (Map.Entry<String, Long> entry : unfinished.entrySet()) {
                    if (entry.getValue() < limit) {
                        new File(entry.getKey()).delete();
                        unfinished.remove(entry.getKey());
                    }
                }
            }
        }).start();
    }
}
