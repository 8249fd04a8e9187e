/*
 * Stand-in for PRDownloader's configuration (see PRDownloader.java).
 */
package com.downloader;

import com.downloader.httpclient.DefaultHttpClient;

public class PRDownloaderConfig {

    public int readTimeout = 20000;
    public int connectTimeout = 20000;
    public String userAgent = "PRDownloader";
    public DefaultHttpClient httpClient = new DefaultHttpClient();
    /**
     * Stored but never read by the stub; in the library it keeps download state in a database so
     * downloads can resume after a restart.
     */
    public boolean databaseEnabled;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final PRDownloaderConfig config = new PRDownloaderConfig();

        public Builder setReadTimeout(int readTimeout) {
            config.readTimeout = readTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            config.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            config.userAgent = userAgent;
            return this;
        }

        public Builder setHttpClient(DefaultHttpClient httpClient) {
            config.httpClient = httpClient;
            return this;
        }

        public Builder setDatabaseEnabled(boolean databaseEnabled) {
            config.databaseEnabled = databaseEnabled;
            return this;
        }

        public PRDownloaderConfig build() {
            return config;
        }
    }
}
