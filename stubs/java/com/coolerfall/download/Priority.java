// Stand-in for com.coolerfall.download.Priority (Android-HttpDownloadManager 1.x), which no
// registry here serves. Orders queued downloads: a higher priority leaves the queue first.
package com.coolerfall.download;

public enum Priority {
    LOW,
    NORMAL,
    HIGH
}
