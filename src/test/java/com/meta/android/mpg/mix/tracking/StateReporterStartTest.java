/*
 * Starts the local server, initializes the SDK with an app key, and then polls the recorded server
 * requests until one carries a device-state event in its body. This shows that init schedules the
 * state reports. The test then waits on the init callback, so the config answer is consumed inside
 * this test.
 */
package com.meta.android.mpg.mix.tracking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.mix.init.SdkProvider;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The SDK's init starts the periodic state reports: a device-state event reaches the push endpoint. */
@RunWith(RobolectricTestRunner.class)
public class StateReporterStartTest {

    @Test
    public void sdkInitStartsTheStateReports() throws Exception {
        PlatformServer server = PlatformServer.start();
        AppContext.init(RuntimeEnvironment.getApplication());
        // Only requests recorded from this index on are scanned, so anything the server already
        // held cannot satisfy the check.
        int from = server.requests.size();
        AtomicReference<String> outcome = new AtomicReference<>();
        SdkProvider.getInstance().init(RuntimeEnvironment.getApplication(), "key-state", new InitCallback() {
            @Override
            public void onInitializeSuccess() {
                outcome.set("success");
            }

            @Override
            public void onInitializeFail(int code, String message) {
                outcome.set(code + " " + message);
            }
        });
        boolean seen = false;
        // Up to 200 rounds of 25 ms each, about 5 s. Each round idles the main looper so
        // main-thread work queued by init can run, then rescans every request from from. The loop
        // stops at the first round where seen turns true.
        for (int i = 0; i < 200 && !seen; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = from; j < server.requests.size(); j++) {
                // The match is on the JSON text of the body, so the key and value must appear
                // exactly as written, with no spaces around the colon.
                seen |= server.requests.get(j).body.contains("\"pd_kind\":\"event_intermodal_sdk_device_state\"");
            }
        }
        assertTrue(seen);
        // The config answer comes in here, not in the next test's init.
        Await.result(outcome);
    }
}
