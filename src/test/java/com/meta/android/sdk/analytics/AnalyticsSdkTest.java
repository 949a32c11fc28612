package com.meta.android.sdk.analytics;

import static org.junit.Assert.assertEquals;

import com.meta.android.sdk.analytics.mix.dispatch.EventCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/** 006 outside the host app's sandbox: the host's analytics classes are out of reach, so events stay in its cache. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsSdkTest {

    @Test
    public void trackedEventStaysCachedWithAppKeyAndPackage() {
        EventCache.cache.clear();
        AnalyticsSdk.init(RuntimeEnvironment.getApplication(), "key-006");
        Event event = new Event("event_game_level", "level reached");
        AnalyticsSdk.track(event, Collections.<String, Object>singletonMap("level", 3));
        AnalyticsSdk.track(new Event("event_game_level", "level reached"), Collections.<String, Object>singletonMap("level", 4));

        // An equal event replaces the one cached before; the fresh extra is kept.
        assertEquals(1, EventCache.cache.size());
        Map<String, Object> extra = EventCache.cache.get(event);
        assertEquals("key-006", extra.get("appkey"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), extra.get("gamepackagename"));
        assertEquals(4, extra.get("level"));
    }
}
