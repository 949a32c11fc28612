/*
 * Drives InitConfigLoader against the local server. fetch sets up SdkCore with an app key, asks
 * the loader for the config, and hands Await either the InitConfig or a "code message" string. One
 * test shows that a cached config with a game id still comes back after the server drops the key.
 * The other shows that an unknown key yields the server's 403 refusal.
 */
package com.meta.android.mpg.mix.verification;

import static org.junit.Assert.assertEquals;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.shared.data.model.DataCallback;
import com.meta.android.mpg.shared.data.model.InitConfig;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The init configuration comes from the server stand-in, by the game's app key. */
@RunWith(RobolectricTestRunner.class)
public class InitConfigLoaderTest {

    private static Object fetch(String appKey, boolean keepCache) throws InterruptedException {
        if (!keepCache) {
            // A config without a game id is no usable cache.
            SdkCore.getInstance().setInitConfig(new InitConfig());
        }
        // SdkCore is initialized on every fetch, after the optional cache reset, so the loader
        // sees the app key passed in for this call.
        SdkCore.getInstance().init(RuntimeEnvironment.getApplication(), appKey, "secret");
        AtomicReference<Object> result = new AtomicReference<>();
        new InitConfigLoader().fetchConfig(new DataCallback<InitConfig>() {
            @Override
            public void onSuccess(InitConfig config) {
                result.set(config);
            }

            @Override
            public void onFailure(int code, String message) {
                result.set(code + " " + message);
            }
        });
        // The result is an InitConfig on success and a String on failure, so each test either
        // casts it or compares it to the refusal text.
        return Await.result(result);
    }

    @Test
    public void knownKeyGetsItsGamesConfigWhichStandsInForALaterRefusal() throws Exception {
        PlatformServer server = PlatformServer.start();
        server.addGame("key-1", "1001", "Demo");
        assertEquals("1001", ((InitConfig) fetch("key-1", false)).gameId);
        // With the game removed from the server, a keepCache fetch can only return 1001 from the
        // config the first fetch left cached.
        server.games.remove("key-1");
        assertEquals("1001", ((InitConfig) fetch("key-1", true)).gameId);
    }

    @Test
    public void unknownKeyGetsTheServersRefusal() throws Exception {
        PlatformServer.start();
        assertEquals("403 unknown app key", fetch("key-2", false));
    }
}
