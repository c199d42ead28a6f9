// Stand-in for com.coolerfall.download.Priority (Android-HttpDownloadManager 1.x), which no
// registry here serves. Only the value the app passes; nothing is queued, so it orders nothing.
package com.coolerfall.download;

public enum Priority {
    HIGH
}
