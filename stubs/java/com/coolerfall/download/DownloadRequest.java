// Stand-in for com.coolerfall.download.DownloadRequest (Android-HttpDownloadManager 1.x), which no
// registry here serves. Describes one download for DownloadManager.add; built with the Builder.
package com.coolerfall.download;

import java.util.concurrent.TimeUnit;

public final class DownloadRequest {

    final String url;
    /**
     * Attempts after the first one; 5 means up to 6 attempts in all.
     */
    final int retryTime;
    final long retryIntervalMillis;
    /**
     * 0 reports progress after every chunk written.
     */
    final long progressIntervalMillis;
    final String destinationFilePath;
    final DownloadCallback downloadCallback;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        retryTime = builder.retryTime;
        retryIntervalMillis = builder.retryIntervalMillis;
        progressIntervalMillis = builder.progressIntervalMillis;
        destinationFilePath = builder.destinationFilePath;
        downloadCallback = builder.downloadCallback;
    }

    public static class Builder {
        private String url;
        private int retryTime = 0;
        private long retryIntervalMillis = 0;
        private long progressIntervalMillis = 0;
        private String destinationFilePath;
        private DownloadCallback downloadCallback;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder retryTime(int retryTime) {
            this.retryTime = retryTime;
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            this.retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            this.progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        /**
         * Each download runs on a thread of its own, so there is no queue for the priority to order.
         */
        public Builder priority(Priority priority) {
            return this;
        }

        /**
         * Absolute path of the finished file.
         */
        public Builder destinationFilePath(String destinationFilePath) {
            this.destinationFilePath = destinationFilePath;
            return this;
        }

        public Builder downloadCallback(DownloadCallback downloadCallback) {
            this.downloadCallback = downloadCallback;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
