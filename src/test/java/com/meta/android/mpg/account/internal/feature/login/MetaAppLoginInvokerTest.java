package com.meta.android.mpg.account.internal.feature.login;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.mix.callback.LoginListener;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.stubs.HostApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** Login through the platform app: the SDK broadcasts its request and hears the host's user. */
@RunWith(RobolectricTestRunner.class)
public class MetaAppLoginInvokerTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        SdkCore.getInstance().init(app, "key-1", "secret");
        HostApp.install(app, true);
    }

    @After
    public void tearDown() {
        // HostApp's user lives in static fields, so clearing them keeps one test's user from
        // reaching the next test.
        HostApp.userUuid = null;
        HostApp.userSession = null;
    }

    private static String login() throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        MetaAppLoginInvoker.start(false, new LoginListener() {
            @Override
            public void onResult(boolean userChanged, String uuid, String sessionId, String token) {
                // Recorded as uuid/sessionId; userChanged and the token are not checked.
                result.set(uuid + "/" + sessionId);
            }

            @Override
            public void onError(int code, String message) {
                result.set(String.valueOf(code));
            }
        });
        // Await.result runs the main looper until either branch sets the reference, giving up
        // after 10 s and then returning null.
        return Await.result(result);
    }

    @Test
    public void theHostsUserComesBack() throws Exception {
        HostApp.userUuid = "u-42";
        HostApp.userSession = "s-42";
        assertEquals("u-42/s-42", login());
    }

    @Test
    public void nobodyLoggedInToTheHostFailsWith13() throws Exception {
        // With no user set on the host, the invoker reports error code 13.
        assertEquals("13", login());
    }
}
