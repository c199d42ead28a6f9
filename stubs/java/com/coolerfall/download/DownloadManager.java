// Stand-in for com.coolerfall.download.DownloadManager (Android-HttpDownloadManager 1.x), which no
// registry here serves. Runs each DownloadRequest on a background thread: the body is written to
// "<destination>.tmp" and renamed to the destination once complete, failed attempts are retried,
// and every callback is delivered on the main thread.
package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadManager {

    private static final int BUFFER_SIZE = 8192;
    private static final String TEMP_SUFFIX = ".tmp";
    /**
     * Status passed to onFailure when the failure was not an HTTP error answer.
     */
    private static final int NO_HTTP_STATUS = 0;

    private final Downloader downloader;
    private final Handler mainHandler;
    private final AtomicInteger nextDownloadId = new AtomicInteger(1);
    private final Map<Integer, DownloadTask> runningTasks = new ConcurrentHashMap<>();

    private DownloadManager(Builder builder) {
        downloader = builder.downloader;
        mainHandler = new Handler(builder.context.getMainLooper());
    }

    /**
     * Starts the request on a thread of its own and returns its id, which cancel takes.
     */
    public int add(DownloadRequest request) {
        DownloadTask task = new DownloadTask(nextDownloadId.getAndIncrement(), request);
        runningTasks.put(task.downloadId, task);
        Thread thread = new Thread(task, "DownloadManager-" + task.downloadId);
        thread.setDaemon(true);
        thread.start();
        return task.downloadId;
    }

    /**
     * Stops the download: it stops writing and its partial file is deleted. No callback of it is
     * delivered after this call (when made on the main thread). An unknown or finished id does
     * nothing.
     */
    public void cancel(int downloadId) {
        DownloadTask task = runningTasks.remove(downloadId);
        if (task != null) {
            task.cancel();
        }
    }

    public static class Builder {
        private Context context;
        private Downloader downloader;

        /**
         * Used for the main thread's looper, on which callbacks are delivered.
         */
        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder downloader(Downloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }

    /**
     * An HTTP answer outside 2xx. Server errors (5xx) are worth another attempt; others are final.
     */
    private static class HttpStatusException extends IOException {
        final int statusCode;

        HttpStatusException(int statusCode, String message) {
            super("HTTP " + statusCode + " " + message);
            this.statusCode = statusCode;
        }

        boolean isRetryable() {
            return statusCode >= 500;
        }
    }

    private final class DownloadTask implements Runnable {
        final int downloadId;
        final DownloadRequest request;
        private final Object lock = new Object();
        private volatile boolean canceled = false;
        private Downloader.Connection connection;
        private boolean started = false;

        DownloadTask(int downloadId, DownloadRequest request) {
            this.downloadId = downloadId;
            this.request = request;
        }

        void cancel() {
            Downloader.Connection openConnection;
            synchronized (lock) {
                canceled = true;
                openConnection = connection;
                // Wakes a task that is waiting out its retry interval.
                lock.notifyAll();
            }
            // Breaks a read that is blocked on the network; the worker then closes the connection.
            if (openConnection != null) {
                openConnection.cancel();
            }
        }

        @Override
        public void run() {
            File tempFile = null;
            try {
                File destination = new File(request.destinationFilePath);
                tempFile = new File(request.destinationFilePath + TEMP_SUFFIX);
                int retriesLeft = request.retryTime;
                while (!canceled) {
                    try {
                        writeBodyTo(tempFile);
                        if (canceled) {
                            break;
                        }
                        if (destination.exists() && !destination.delete()) {
                            throw new IllegalStateException("Could not replace " + destination.getPath());
                        }
                        if (!tempFile.renameTo(destination)) {
                            throw new IllegalStateException("Could not move the download to " + destination.getPath());
                        }
                        final String filePath = destination.getPath();
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                request.downloadCallback.onSuccess(downloadId, filePath);
                            }
                        });
                        return;
                    } catch (IOException e) {
                        if (canceled) {
                            break;
                        }
                        boolean retryable = !(e instanceof HttpStatusException) || ((HttpStatusException) e).isRetryable();
                        if (retryable && retriesLeft > 0) {
                            retriesLeft--;
                            deliver(new Runnable() {
                                @Override
                                public void run() {
                                    request.downloadCallback.onRetry(downloadId);
                                }
                            });
                            waitForRetry();
                        } else {
                            int statusCode = (e instanceof HttpStatusException) ? ((HttpStatusException) e).statusCode : NO_HTTP_STATUS;
                            fail(tempFile, statusCode, e.getMessage());
                            return;
                        }
                    }
                }
                // Only a cancel leaves the loop: remove the partial file quietly.
                tempFile.delete();
            } catch (RuntimeException e) {
                // A bad URL or path, or a file that cannot be moved: no attempt can succeed.
                if (canceled) {
                    if (tempFile != null) {
                        tempFile.delete();
                    }
                } else {
                    fail(tempFile, NO_HTTP_STATUS, e.getMessage());
                }
            } finally {
                runningTasks.remove(downloadId);
            }
        }

        /**
         * One attempt: opens the URL and writes the whole body to tempFile, replacing what a
         * failed attempt left there. Returns early, leaving a partial file, when canceled.
         */
        private void writeBodyTo(File tempFile) throws IOException {
            Downloader.Connection opened = downloader.open(request.url);
            synchronized (lock) {
                connection = opened;
            }
            OutputStream out = null;
            try {
                if (canceled) {
                    return;
                }
                int code = opened.code();
                if (code < 200 || code >= 300) {
                    throw new HttpStatusException(code, opened.message());
                }
                final long totalBytes = Math.max(opened.contentLength(), 0);
                if (!started) {
                    started = true;
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            request.downloadCallback.onStart(downloadId, totalBytes);
                        }
                    });
                }

                InputStream in = opened.byteStream();
                out = new FileOutputStream(tempFile);
                byte[] buffer = new byte[BUFFER_SIZE];
                long currentBytes = 0;
                long lastProgressNanos = 0;
                boolean progressSent = false;
                long intervalNanos = TimeUnit.MILLISECONDS.toNanos(request.progressIntervalMillis);
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (canceled) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    currentBytes += read;
                    long now = System.nanoTime();
                    if (!progressSent || now - lastProgressNanos >= intervalNanos) {
                        progressSent = true;
                        lastProgressNanos = now;
                        final long bytesSoFar = currentBytes;
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                request.downloadCallback.onProgress(downloadId, bytesSoFar, totalBytes);
                            }
                        });
                    }
                }
                if (totalBytes > 0 && currentBytes != totalBytes) {
                    throw new IOException("Connection ended after " + currentBytes + " of " + totalBytes + " bytes");
                }
            } finally {
                synchronized (lock) {
                    connection = null;
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                        // The write result was already decided by the copy loop.
                    }
                }
                opened.close();
            }
        }

        private void waitForRetry() {
            synchronized (lock) {
                if (!canceled && request.retryIntervalMillis > 0) {
                    try {
                        lock.wait(request.retryIntervalMillis);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        private void fail(File tempFile, final int statusCode, final String errMsg) {
            if (tempFile != null) {
                tempFile.delete();
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    request.downloadCallback.onFailure(downloadId, statusCode, errMsg);
                }
            });
        }

        /**
         * Runs the callback on the main thread unless the download was canceled by then.
         */
        private void deliver(final Runnable callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!canceled) {
                        callback.run();
                    }
                }
            });
        }
    }
}
