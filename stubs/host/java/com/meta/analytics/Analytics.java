/*
 * Stand-in for the platform app's analytics, not the real class. A game's 006 analytics SDK calls
 * Analytics.kind(event).put(extra).send() by reflection while the game runs inside the platform app;
 * each event sent is kept in {@link #sent} (its kind, desc and extra) for the tests to read.
 */
package com.meta.analytics;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Analytics {

    /** The events the platform app has taken, in order. */
    public static final List<Map<String, Object>> sent = new CopyOnWriteArrayList<>();

    public static Builder kind(Event event) {
        return new Builder(event);
    }

    public static class Builder {

        private final Map<String, Object> params = new LinkedHashMap<>();

        Builder(Event event) {
            params.put("kind", event.kind);
            params.put("desc", event.desc);
        }

        public Builder put(Map<String, Object> extra) {
            params.putAll(extra);
            return this;
        }

        public void send() {
            sent.add(params);
        }
    }
}
