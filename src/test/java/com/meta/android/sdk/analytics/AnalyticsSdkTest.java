/*
 * Checks the analytics SDK's two delivery paths. Outside the host's sandbox, track only fills
 * EventCache, with the app key and game package added to each extra. Once ChannelInfo is given a
 * context whose cache lies in the sandbox, and the host's float view is on the game window, the
 * next track forwards the cached event and then the new one to the host's Analytics class. That
 * empties the cache. Both tests clear the static cache first, and the second resets the SDK's
 * singletons afterwards.
 */
package com.meta.android.sdk.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.meta.analytics.Analytics;
import com.meta.android.sdk.analytics.mix.context.ChannelInfo;
import com.meta.android.sdk.analytics.mix.context.ContextProvider;
import com.meta.android.sdk.analytics.mix.dispatch.EventCache;
import com.meta.android.sdk.analytics.mix.dispatch.ReflectBridge;
import com.meta.android.mpg.stubs.HostApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/** 006: outside the host app's sandbox events stay in its cache; inside, they go to the host's analytics. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsSdkTest {

    @Test
    public void trackedEventStaysCachedWithAppKeyAndPackage() {
        // EventCache.cache is static and outlives a test, so it is cleared before its size is
        // counted.
        EventCache.cache.clear();
        AnalyticsSdk.init(RuntimeEnvironment.getApplication(), "key-006");
        Event event = new Event("event_game_level", "level reached");
        AnalyticsSdk.track(event, Collections.<String, Object>singletonMap("level", 3));
        // A new Event instance with the same kind and description still lands on the same cache
        // key, so the key compares by value, not by identity.
        AnalyticsSdk.track(new Event("event_game_level", "level reached"), Collections.<String, Object>singletonMap("level", 4));

        // An equal event replaces the one cached before; the fresh extra is kept.
        assertEquals(1, EventCache.cache.size());
        Map<String, Object> extra = EventCache.cache.get(event);
        assertEquals("key-006", extra.get("appkey"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), extra.get("gamepackagename"));
        assertEquals(4, extra.get("level"));
    }

    @Test
    public void insideThePlatformEventsGoToTheHostsAnalyticsCachedOnesFirst() {
        EventCache.cache.clear();
        // Analytics.sent is static as well and is emptied so the counts below start at zero.
        Analytics.sent.clear();
        AnalyticsSdk.init(RuntimeEnvironment.getApplication(), "key-006");
        // Tracked before the hosted context is given, this event is only cached; it must be the
        // first one sent below.
        AnalyticsSdk.track(new Event("event_game_start", "game started"));
        // Now inside the platform app, with its float view over the game.
        ChannelInfo.init(HostApp.gameContext(RuntimeEnvironment.getApplication(), true));
        try {
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            // The float view is put on the game's window before the level event is tracked.
            HostApp.showQuitGameFloatView(game);
            AnalyticsSdk.track(new Event("event_game_level", "level reached"), Collections.<String, Object>singletonMap("level", 5));
        } finally {
            // Back outside: the SDK forgets the host's context and classes it found.
            ChannelInfo.init(HostApp.gameContext(RuntimeEnvironment.getApplication(), false));
            // These singletons keep the host context, version and bridge they found; they are
            // reset by hand so later tests start with none found.
            ContextProvider.getInstance().contextRef = null;
            ContextProvider.getInstance().metaVersion = 0;
            ReflectBridge.instance = null;
        }
        // Index 0 is the event cached before hosting and index 1 is the level event, which also
        // carries the app key and package the SDK adds.
        assertEquals(2, Analytics.sent.size());
        assertEquals("event_game_start", Analytics.sent.get(0).get("kind"));
        assertEquals("event_game_level", Analytics.sent.get(1).get("kind"));
        assertEquals("key-006", Analytics.sent.get(1).get("appkey"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), Analytics.sent.get(1).get("gamepackagename"));
        assertEquals(5, Analytics.sent.get(1).get("level"));
        // An empty cache after sending shows that forwarded events are removed from it.
        assertEquals(0, EventCache.cache.size());
    }
}
