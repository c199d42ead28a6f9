// Stand-in for com.coolerfall.download.DownloadCallback (Android-HttpDownloadManager 1.x), which
// no registry here serves. Every method is delivered on the main thread; a subclass overrides only
// the ones it cares about, the rest ignore the call.
package com.coolerfall.download;

public abstract class DownloadCallback {

    /**
     * The server answered and the body is about to be written; totalBytes is 0 when the server
     * sends no length.
     */
    public void onStart(int downloadId, long totalBytes) {
    }

    /**
     * An attempt failed and another one follows after the retry interval.
     */
    public void onRetry(int downloadId) {
    }

    /**
     * Bytes written so far; sent at most once per progress interval.
     */
    public void onProgress(int downloadId, long currentBytes, long totalBytes) {
    }

    /**
     * The whole file is at filePath.
     */
    public void onSuccess(int downloadId, String filePath) {
    }

    /**
     * No attempt succeeded. statusCode is the HTTP status of the last answer, or 0 when the
     * failure was not an HTTP error (no connection, a broken transfer, a file error).
     */
    public void onFailure(int downloadId, int statusCode, String errMsg) {
    }
}
