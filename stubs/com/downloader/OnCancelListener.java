/* Stand-in for PRDownloader's cancel listener (see PRDownloader.java). */
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
