/* Stand-in for PRDownloader's error of a failed download (see PRDownloader.java). */
package com.downloader;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error{" + message + "}";
    }
}
