/*
 * Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics), which is not
 * served here. Only the members the app calls: setScreenName(String) and send(Map). The analytics
 * service is absent, so a hit is completed the way the real tracker completes it (tracking id and
 * current screen name added) and then dropped: it goes nowhere and is kept nowhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String LOG_TAG = "GAv4";

    private final Context context;
    private final String trackingId;

    /**
     * Screen name set by setScreenName; sent with every later hit as "&cd", as the real tracker does.
     */
    private String screenName;

    Tracker(Context context, String trackingId) {
        this.context = context;
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Completes the hit with the tracking id and the current screen name, then drops it because
     * there is no analytics service to hand it to. A null hit is ignored.
     */
    public void send(Map<String, String> params) {
        if (params == null) {
            return;
        }
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null && !hit.containsKey("&cd")) {
            hit.put("&cd", screenName);
        }
        if (Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
            Log.v(LOG_TAG, "No analytics service in " + context.getPackageName() + ", hit dropped: " + hit);
        }
    }
}
