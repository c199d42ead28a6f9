/*
 * Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics), which is not
 * served here. Only the members the app calls: setScreenName(String) and send(Map). The analytics
 * service is absent, so a hit is dropped: it goes nowhere and is kept nowhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    /**
     * Nothing is sent, so the name is not kept.
     */
    public void setScreenName(String screenName) {
    }

    /**
     * Drops the hit; there is no analytics service to hand it to.
     */
    public void send(Map<String, String> params) {
    }
}
