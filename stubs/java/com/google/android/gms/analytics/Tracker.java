/*
 * Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics), which is not
 * served here. Only the members the app calls: setScreenName(String) and send(Map). The analytics
 * service is absent, so a hit is dropped: it goes nowhere and is kept nowhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Map;

public class Tracker {

    private final Context context;
    private final String trackingId;

    private String screenName;

    Tracker(Context context, String trackingId) {
        this.context = context;
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Drops the hit; there is no analytics service to hand it to.
     */
    public void send(Map<String, String> params) {
    }
}
