/*
 * Inits the SDK through MetaApi with callbacks that do nothing, then waits for the server to
 * record the init event: a request to in_purchase/intermodal whose body names the event kind and
 * the app key.
 */
package com.meta.android.mpg.analytics;

import static org.junit.Assert.assertTrue;

import com.meta.android.mpg.common.MetaApi;
import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 001's init events go to the push endpoint under the base-URL setting. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsInitEventTest {

    @Test
    public void initThroughMetaApiSendsTheInitEvent() throws Exception {
        PlatformServer server = PlatformServer.start();
        server.addGame("key-events", "1002", "Demo");
        // Only requests logged after this index are scanned, so events from earlier tests can't
        // satisfy the check.
        int from = server.requests.size();
        MetaApi.initMetaSdk(RuntimeEnvironment.getApplication(), "key-events", new InitCallback() {
            @Override
            public void onInitializeSuccess() {
            }

            @Override
            public void onInitializeFail(int code, String message) {
            }
        });
        boolean seen = false;
        // Up to 200 rounds of 25 ms, about 5 s; the loop ends early once a match is seen.
        for (int i = 0; i < 200 && !seen; i++) {
            Thread.sleep(25);
            for (int j = from; j < server.requests.size(); j++) {
                PlatformServer.Request r = server.requests.get(j);
                seen |= "in_purchase/intermodal".equals(r.path)
                        && r.body.contains("\"kind\":\"event_intermodal_sdk_init\"") && r.body.contains("key-events");
            }
        }
        assertTrue(seen);
    }
}
