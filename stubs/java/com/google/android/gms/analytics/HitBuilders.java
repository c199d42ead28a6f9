/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (play-services-analytics), which is not
 * served here. Only the builders the app uses: ScreenViewBuilder().build() and
 * EventBuilder().setCategory(String).setAction(String).build(). The maps they build use the real
 * Measurement Protocol keys ("&t" hit type, "&ec" event category, "&ea" event action).
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * A screen-view hit.
     */
    public static class ScreenViewBuilder {
        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder() {
            params.put("&t", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    /**
     * An event hit with a category and an action.
     */
    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
