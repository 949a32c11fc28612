/*
 * Drives MetaApi.initMetaSdk against a PlatformServer that knows one game key and checks both
 * outcomes: an unknown key is refused with code 4 and the known key initialises the SDK. The
 * static init helper turns the callback into a string and returns it through Await.result, and
 * MetaApiLoginTest also calls it to initialise before each login test.
 */
package com.meta.android.mpg.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.initialize.InitializerProvider;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** A game's init through MetaApi: the server stand-in checks the app key. */
@RunWith(RobolectricTestRunner.class)
public class MetaApiInitTest {

    /** The game's init through MetaApi, waited for: "success" or "code message". */
    static String init(String appKey) throws InterruptedException {
        // Stays null until one of the two callbacks writes the flattened answer, which
        // Await.result then hands back.
        AtomicReference<String> result = new AtomicReference<>();
        MetaApi.initMetaSdk(RuntimeEnvironment.getApplication(), appKey, new InitCallback() {
            @Override
            public void onInitializeSuccess() {
                result.set("success");
            }

            @Override
            public void onInitializeFail(int code, String message) {
                // A failure becomes "code message", so code 4 with "appKey invalid" gives "4
                // appKey invalid".
                result.set(code + " " + message);
            }
        });
        return Await.result(result);
    }

    @Test
    public void knownKeyInitialisesAndUnknownKeyIsRefused() throws Exception {
        PlatformServer server = PlatformServer.start();
        server.addGame("key-1", "1001", "Demo");
        // The unknown key is tried first, so the refusal is checked before this test's successful
        // init.
        assertEquals("4 appKey invalid", init("key-2"));
        assertEquals("success", init("key-1"));
        assertTrue(InitializerProvider.getInstance().isInitialized());
        // reduce keeps the later element each time, so this reads the last sdkVerification request
        // the server recorded, which is the one sent by the successful init rather than the
        // refused one.
        assertEquals("key-1", server.requests.stream()
                .filter(r -> r.path.endsWith("sdkVerification")).reduce((a, b) -> b).get().value("appKey"));
    }
}
