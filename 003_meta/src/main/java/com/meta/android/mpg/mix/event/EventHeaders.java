/*
 * Builds a new header map for event uploads that holds only the app key header; EventCacheManager
 * and HttpEventReporter both use it.
 */
package com.meta.android.mpg.mix.event;

import java.util.HashMap;
import java.util.Map;

public class EventHeaders {
    public static Map<String, String> getHeaders() {
        Map<String, String> map = new HashMap<>();
        map.put("X-MCS-AppKey", "YOUR_APP_KEY");
        return map;
    }
}
