/*
 * Holds events whose reflective send failed, keyed by their KeyValue tracker and kept in insertion
 * order. DirectEventSender adds an entry on failure and removes it after a successful send. It
 * calls flush before each new send to replay the cache, oldest first.
 */
package com.meta.android.mpg.mix.event;

import com.meta.android.mpg.mix.tracking.KeyValue;
import com.meta.android.mpg.mix.util3.LogUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class PendingEventCache {

    private static Map<KeyValue,Map<String , Object>> pendingEvents = new LinkedHashMap<>();


    public static void put(KeyValue tracker , Map<String , Object>data){
        // Putting the same tracker again replaces its data but keeps its original place in the
        // order.
        pendingEvents.put(tracker,data);
    }

    public static void remove(KeyValue tracker){
        pendingEvents.remove(tracker);
    }

    public static void flush(){
        if(pendingEvents.isEmpty()){
            return;
        }

        Iterator<Map.Entry<KeyValue, Map<String, Object>>> iterator = pendingEvents.entrySet().iterator();

        // The try wraps the whole loop, so the first failure stops the replay, and that entry and
        // all later ones stay cached for the next flush.
        try {
            while (iterator.hasNext()) {
                Map.Entry<KeyValue, Map<String, Object>> entry = iterator.next();
                KeyValue tracker = entry.getKey();
                Map<String, Object> data = entry.getValue();
                Object object = ReflectiveEventBridge.getInstance().createEvent(tracker.getName(), tracker.getValue());
                ReflectiveEventBridge.getInstance().sendEvent(object,data);
                // An entry is dropped through the iterator only after its send returns without
                // throwing.
                iterator.remove();
                LogUtils.e("send cache event .", tracker.getName());
            }
        } catch (Exception e) {
            LogUtils.e("send cache event fail.", e);
        }
    }
}
