/*
 * Holds events whose send failed, keyed by event in insertion order, and resends them in that
 * order whenever flush runs at the start of a DirectSender send.
 */
package com.meta.android.sdk.analytics.mix.dispatch;

import com.meta.android.sdk.analytics.Event;
import com.meta.android.sdk.analytics.mix.util.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 发送失败的数据的缓存.
 */
public class EventCache {

    /**
     * Static and unsynchronized; a later put for an equal event replaces its extras but keeps its
     * original position in the LinkedHashMap.
     */
    public static Map<Event, Map<String, Object>> cache = new LinkedHashMap<>();

    /**
     * 存入缓存，会覆盖之前相同Event的信息.
     *
     * @param event event
     * @param ext   ext
     */
    public static void put(Event event, Map<String, Object> ext) {
        cache.put(event, ext);
    }

    public static void remove(Event event) {
        cache.remove(event);
    }

    public static void flush() {
        Logger.logError(new Object[]{"send cache fail event. size=" + cache.size()});
        if (cache.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<Event, Map<String, Object>>> it = cache.entrySet()
                .iterator();
        // The first failing entry ends the loop: entries already sent are removed, while that
        // entry and all after it stay for the next flush.
        try {
            while (it.hasNext()) {
                Map.Entry<Event, Map<String, Object>> entry = it.next();
                Event event = entry.getKey();
                Map<String, Object> extra = entry.getValue();

                Object javaEvent;

                javaEvent = ReflectBridge.getInstance().newEvent(event.getKind(), event.getDesc());
                ReflectBridge.getInstance().sendEvent(javaEvent, extra);
                it.remove();

                Logger.logError(new Object[]{"send cache event .", event.getKind()});
            }
        } catch (Exception ex) {
            Logger.logError(new Object[]{"send cache event fail.", ex});
        }
    }
}
