/* Stand-in for PRDownloader's listener of a download's end (see PRDownloader.java). */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
