/*
 * Sends an event right away through ReflectiveEventBridge, with the caller's data merged over the
 * common parameters, and keeps it in PendingEventCache if creating or sending it throws.
 */
package com.meta.android.mpg.mix.event;

import com.meta.android.mpg.mix.tracking.KeyValue;
import com.meta.android.mpg.mix.util3.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class DirectEventSender extends EventSenderBase{

    @Override
    public void send(String eventKey, Map<String, Object> data) {

        // Earlier failed events are retried first, so older events go out before this one.
        PendingEventCache.flush();

        KeyValue tracker = new KeyValue(eventKey, "");
        Map<String , Object> eventMap = new HashMap<>();
        eventMap.putAll(buildCommonParams());
        // Caller data is added after the common parameters, so a caller key with the same name
        // replaces the common value.
        eventMap.putAll(data);

        try {
            Object object = ReflectiveEventBridge.getInstance().createEvent(tracker.getName(), tracker.getValue());
            ReflectiveEventBridge.getInstance().sendEvent(object,eventMap);
            LogUtils.e("send event success.", tracker.getName());
            PendingEventCache.remove(tracker);
        } catch (Exception e) {
            // The merged map is cached under this tracker, so the next send retries it.
            PendingEventCache.put(tracker,eventMap);
            LogUtils.e("send event fail.", tracker.getName(),e);
        }

    }
}
