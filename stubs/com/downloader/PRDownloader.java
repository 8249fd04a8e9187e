/*
 * Stand-in for the PRDownloader library (com.mindorks.android:prdownloader), which no registry
 * here serves. It holds only the members that the app calls, written from its callers.
 */
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PRDownloader {

    static Context context;
    static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
    /** Temp files of downloads that have not finished, with the time they were last written. */
    public static final Map<String, Long> unfinished = new ConcurrentHashMap<>();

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

    /** Downloads that have not ended, by id. */
    static final Map<Integer, DownloadRequest> running = new ConcurrentHashMap<>();
    static int lastId;

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = running.get(downloadId);
        if (request != null) request.cancel();
    }

    /**
     * Ids count up from 1; the library derives an id from the url, folder and file name instead.
     */
    public static synchronized int add(DownloadRequest request) {
        running.put(++lastId, request);
        return lastId;
    }

    public static void remove(int downloadId) {
        running.remove(downloadId);
    }

    public static HttpURLConnection connect(String url) throws IOException {
        return config.httpClient.connect(url, 0, config.connectTimeout, config.readTimeout, config.userAgent);
    }
}
