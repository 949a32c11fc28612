package com.meta.android.mpg.analytics;

/**
 * Starts an event: the same builder as {@link EventReporter.EventBuilder#create(String)}.
 */
public final class EventFacade {

    public static EventReporter.EventBuilder newEvent(String kind) {
        return EventReporter.EventBuilder.create(kind);
    }

    public static EventReporter.EventBuilder event(String kind) {
        return EventReporter.EventBuilder.create(kind);
    }
}
