/*
 * Stand-in for PRDownloader's HTTP client (see PRDownloader.java): plain HttpURLConnection.
 */
package com.downloader.httpclient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpClient {

    /** Opens url, asking for the bytes from offset on when offset > 0. */
    public HttpURLConnection connect(String url, long offset, int connectTimeout, int readTimeout,
                                     String userAgent) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.addRequestProperty("User-Agent", userAgent);
        if (offset > 0) {
            connection.addRequestProperty("Range", "bytes=" + offset + "-");
        }
        connection.connect();
        return connection;
    }
}
