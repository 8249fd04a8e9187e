/*
 * Stand-in for PRDownloader's download request (see PRDownloader.java): downloads the url on a
 * thread into dirPath/fileName (through a ".temp" file) and reports to the listeners on the main
 * thread.
 */
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DownloadRequest {
    private final DownloadRequestBuilder builder;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnProgressListener onProgressListener;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnCancelListener onCancelListener;
    volatile boolean cancelled;
    int downloadId;

    DownloadRequest(DownloadRequestBuilder builder) {
        this.builder = builder;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /**
     * The listener is dropped and a download can't be paused, so onPause never comes, unlike the
     * library.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(final OnDownloadListener listener) {
        downloadId = PRDownloader.add(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(listener);
            }
        }).start();
        return downloadId;
    }

    public void cancel() {
        cancelled = true;
    }

    private void download(final OnDownloadListener listener) {
        File file = new File(builder.dirPath, builder.fileName), temp = new File(file.getPath() + ".temp");
        post(new Runnable() {
            public void run() {
                if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume();
            }
        });
        try {
            // Always fetches from byte 0 into a fresh temp file; the library resumes from an
            // existing temp file's length.
            HttpURLConnection connection = PRDownloader.connect(builder.url);
            int code = connection.getResponseCode();
            if (code >= 400) throw new java.io.IOException("HTTP " + code);
            final long total = connection.getContentLengthLong();
            long done = 0;
            PRDownloader.unfinished.put(temp.getPath(), System.currentTimeMillis());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    final long current = done += n;
                    post(new Runnable() {
                        public void run() {
                            if (onProgressListener != null) onProgressListener.onProgress(new Progress(current, total));
                        }
                    });
                }
            } finally {
                connection.disconnect();
            }
            if (cancelled) {
                temp.delete();
                PRDownloader.unfinished.remove(temp.getPath());
                post(new Runnable() {
                    public void run() {
                        if (onCancelListener != null) onCancelListener.onCancel();
                    }
                });
                return;
            }
            if (!temp.renameTo(file)) throw new java.io.IOException("cannot write " + file);
            PRDownloader.unfinished.remove(temp.getPath());
            post(new Runnable() {
                public void run() {
                    listener.onDownloadComplete();
                }
            });
        } catch (final Exception e) {
            post(new Runnable() {
                public void run() {
                    listener.onError(new Error(e.toString()));
                }
            });
        } finally {
            PRDownloader.remove(downloadId);
        }
    }

    private void post(Runnable r) {
        main.post(r);
    }
}
