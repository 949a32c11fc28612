/*
 * Checks three paths to the push endpoint "in_purchase/intermodal" of a PlatformServer. An event
 * built with Events arrives with its fields and a device field. An event whose push fails is
 * stored in EventDatabase and sent again, as a list, by EventCacheManager.flush, after which the
 * store is empty. PlayTimeTracker pushes play time after fifteen minutes of looper time. Each test
 * drops the EventDatabase singleton first, and awaitPush scans only requests made after a given
 * index, so earlier pushes are not matched.
 */
package com.meta.android.mpg.mix.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meta.android.mpg.mix.event.EventCacheManager;
import com.meta.android.mpg.mix.storage.EventDatabase;
import com.meta.android.mpg.mix.url.EnvironmentSelector;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.shared.data.model.EventDataEntity;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** 003's event tracking: the builder's push, the t_events cache and its flush, the play-time chunks. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        AppContext.init(RuntimeEnvironment.getApplication());
        // EventDatabase keeps the Application it was first built with; each test has its own.
        Field instance = EventDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Waits (at most 5 s) for a push whose log holds an event of this kind; returns that event. */
    private Map<?, ?> awaitPush(String kind, int from) throws InterruptedException {
        // 200 rounds of 25 ms give at most 5 s. "log" is accepted either as a single map or as a
        // list of maps, and null is returned on timeout for assertNotNull to catch.
        for (int i = 0; i < 200; i++) {
            List<PlatformServer.Request> requests = server.requests;
            for (int j = from; j < requests.size(); j++) {
                PlatformServer.Request r = requests.get(j);
                if (!"in_purchase/intermodal".equals(r.path)) {
                    continue;
                }
                Object log = r.json.get("log");
                for (Object e : log instanceof List ? (List<?>) log : java.util.Collections.singletonList(log)) {
                    if (e instanceof Map && kind.equals(((Map<?, ?>) e).get("pd_kind"))) {
                        return (Map<?, ?>) e;
                    }
                }
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    private static void pointPushAt(String baseUrl) throws Exception {
        Field environment = EnvironmentSelector.class.getDeclaredField("environment");
        environment.setAccessible(true);
        // The cached environment is dropped, the property is set, and then getPushUrl is called.
        // This order makes the selector rebuild from the new base URL at once.
        environment.set(EnvironmentSelector.getInstance(), null);
        System.setProperty(PlatformServer.BASE_URL_PROPERTY, baseUrl);
        EnvironmentSelector.getInstance().getPushUrl();
    }

    @Test
    public void builtEventReachesThePushEndpoint() throws Exception {
        int from = server.requests.size();
        Events.create("event_intermodal_sdk_test").put("area", "menu").send();
        Map<?, ?> event = awaitPush("event_intermodal_sdk_test", from);
        assertNotNull(event);
        assertEquals("menu", event.get("area"));
        // device_sys is added by the builder; the test only put "area".
        assertEquals("android", event.get("device_sys"));
    }

    @Test
    public void refusedEventIsCachedAndFlushedLater() throws Exception {
        // No server on port 1: the push fails and the event goes to t_events.
        EventDatabase.getInstance().queryEvents();
        pointPushAt("http://127.0.0.1:1/");
        try {
            Events.create("event_intermodal_sdk_cached").put("area", "ball").send();
            // This waits up to 400 × 25 ms = 10 s without idling the looper, so the failed push
            // and the caching happen off the main thread.
            for (int i = 0; i < 400 && EventDatabase.getInstance().queryEvents().isEmpty(); i++) {
                Thread.sleep(25);
            }
        } finally {
            // Restored in finally, so a failure while waiting cannot leave the push pointed at
            // port 1.
            pointPushAt(server.baseUrl());
        }
        List<EventDataEntity> cached = EventDatabase.getInstance().queryEvents();
        // The last row is checked because rows cached earlier may sit before it.
        assertEquals("event_intermodal_sdk_cached", cached.get(cached.size() - 1).convertToMap().get("pd_kind"));

        int from = server.requests.size();
        EventCacheManager.getInstance().flush();
        Map<?, ?> event = awaitPush("event_intermodal_sdk_cached", from);
        assertNotNull(event);
        assertEquals("ball", event.get("area"));
        // A flushed push sends its events as a list under "log".
        assertTrue(server.requests.get(server.requests.size() - 1).json.get("log") instanceof List);
        // Waits for the rows to be deleted once the flush has been accepted.
        for (int i = 0; i < 200 && !EventDatabase.getInstance().queryEvents().isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertTrue(EventDatabase.getInstance().queryEvents().isEmpty());
    }

    @Test
    public void playTimeIsReportedEveryFifteenMinutes() throws Exception {
        PlayTimeTracker.getInstance().start();
        int from = server.requests.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        Map<?, ?> event = awaitPush("event_intermodal_sdk_user_play_time", from);
        assertNotNull(event);
        // Fifteen minutes of looper time is 15 × 60 = 900 seconds, and the delta of 0.0 requires
        // that exact value.
        assertEquals(900.0, ((Number) event.get("play_time")).doubleValue(), 0.0);
    }
}
