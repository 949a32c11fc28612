package com.meta.android.mpg.shared.data.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One row of the t_events table: the row id, the event params as JSON and the time it was stored.
 */
public class EventDataEntity {
    private final int eventId;
    private final String data;
    private final long timestamp;

    public EventDataEntity(int eventId, String data, long timestamp) {
        this.eventId = eventId;
        this.data = data;
        this.timestamp = timestamp;
    }

    public int getEventId() {
        return eventId;
    }

    /**
     * 把保存的 JSON 还原为事件参数；无法解析时返回空 map
     */
    public Map<String, Object> convertToMap() {
        Map<String, Object> map = new HashMap<>();
        if (data == null) {
            return map;
        }
        try {
            JSONObject json = new JSONObject(data);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.opt(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
