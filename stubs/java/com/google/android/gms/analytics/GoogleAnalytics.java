/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics), which is
 * not served here. Only what FriskyApplication calls: the per-process instance and newTracker(String).
 * There is no analytics service behind it, so the trackers it hands out send their hits nowhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /**
     * One instance per process.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * A new tracker for the given property id ("UA-..."); each call gives a new tracker.
     */
    public Tracker newTracker(String trackingId) {
        // Unlike the real library, the tracking id is ignored here.
        return new Tracker();
    }
}
