/* Stand-in for PRDownloader's pause listener (see PRDownloader.java). */
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
