/*
 * Collects an event name and ordered key/value parameters, then hands them to a sender chosen at
 * construction. That sender is a DirectEventSender when SdkLocator reports direct reporting,
 * otherwise an HttpEventReporter. Callers chain put or putAll calls and finish with send or
 * report, which behave the same.
 */
package com.meta.android.mpg.mix.tracking;

import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.event.DirectEventSender;
import com.meta.android.mpg.mix.event.EventSenderBase;
import com.meta.android.mpg.mix.event.HttpEventReporter;
import com.meta.android.mpg.mix.util3.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EventBuilder {
    private String eventName;
    private final Map<String, Object> params;

    private EventSenderBase reporter;

    private EventBuilder(String name) {
        this.eventName = name;
        // LinkedHashMap keeps parameters in insertion order; a repeated key overwrites the earlier
        // value but keeps its first position.
        this.params = new LinkedHashMap<>();

        if (SdkLocator.get().isDirectReport()) {
            reporter = new DirectEventSender();
        } else {
            reporter = new HttpEventReporter();
        }
    }

    public static EventBuilder create(String eventName) {
        return new EventBuilder(eventName);
    }

    public EventBuilder put(String key, Object value) {
        // Null values and values whose toString is empty are dropped with a debug log, e.g.
        // put("uid", "") adds nothing; putAll does no such filtering.
        if (value == null || value.toString().isEmpty()) {
            LogUtils.d("key = " + key + " is null or empty");
            return this;
        }
        params.put(key, value);
        return this;
    }

    public EventBuilder putAll(Map<String, Object> params) {
        this.params.putAll(params);
        return this;
    }

    public void send() {
        reporter.send(eventName, params);
    }

    public void report() {
        send();
    }
}
