/* Stand-in for PRDownloader's start listener (see PRDownloader.java). */
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
