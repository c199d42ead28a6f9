// Stand-in for com.coolerfall.download.Downloader (Android-HttpDownloadManager 1.x), which no
// registry here serves. It is the HTTP side of DownloadManager: it opens a URL, and the manager
// writes the body to disk. OkHttpDownloader is the implementation the app uses.
package com.coolerfall.download;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface Downloader {

    /**
     * Sends a GET for url and returns the answer whatever its status; the caller closes it.
     * One Downloader serves many downloads at once, so each call gets its own connection.
     */
    Connection open(String url) throws IOException;

    interface Connection extends Closeable {
        int code();

        String message();

        /**
         * Body length in bytes, or -1 when the server does not say.
         */
        long contentLength();

        InputStream byteStream();

        /**
         * Called by the downloading thread once it is done with the answer.
         */
        @Override
        void close();

        /**
         * Called from another thread to abort a transfer in progress: a blocked read fails at once.
         */
        void cancel();
    }
}
