package com.meta.android.mpg.mix.limit;

import static com.meta.android.mpg.mix.init.MetaSdkInitTest.setSandboxed;
import static com.meta.android.mpg.mix.init.MetaSdkInitTest.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.meta.android.mpg.mix.init.MetaSdkInitTest;
import com.meta.android.mpg.stubs.HostApp;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** What a login starts: the device upload (inside the platform app) and the user-state report every 5 minutes. */
@RunWith(RobolectricTestRunner.class)
public class LoginReportsTest {

    private PlatformServer server;
    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PlatformServer.start();
        setStatic("com.meta.android.mpg.mix.accountdb.AccountDao", "instance", null);
        game = MetaSdkInitTest.initGame("key-reports", "1601", "Reports");
    }

    @After
    public void tearDown() throws Exception {
        setSandboxed(false);
        com.meta.android.mpg.mix.user.AccountManager.getInstance().logout();
        // Nobody is logged in to the platform app for the next test.
        HostApp.userUuid = null;
        HostApp.userSession = null;
        HostApp.userName = null;
        // The SDK is one per process: the next test starts uninitialised.
        MetaSdkInitTest.uninit();
    }

    /** A platform account with a live session. */
    private void account(String uuid, String session) {
        server.addAccount(uuid, session, "Ann").put("combineToken", "t-" + session);
    }

    /** The game runs inside the platform app (the SDK tells it by its data folder), whose user is logged in. */
    private void insideThePlatformLoggedIn(String uuid, String session) throws Exception {
        account(uuid, session);
        setSandboxed(true);
        HostApp.userUuid = uuid;
        HostApp.userSession = session;
        HostApp.userName = "Ann";
        HostApp.install(app, true);
    }

    private PlatformServer.Request awaitRequest(int from, String path, String bodyPart) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (int j = from; j < server.requests.size(); j++) {
                PlatformServer.Request r = server.requests.get(j);
                if (r.path.endsWith(path) && (bodyPart == null || r.body.contains(bodyPart))) {
                    return r;
                }
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    private static final String USER_STATE = "\"pd_kind\":\"event_intermodal_sdk_user_state\"";

    @Test
    public void loginInsideThePlatformUploadsTheDevice() throws Exception {
        insideThePlatformLoggedIn("u-dev", "s-dev");
        int from = server.requests.size();
        assertEquals("u-dev/Ann", LoginManagerProviderTest.await(LoginManagerProviderTest.login(game)));
        PlatformServer.Request upload = awaitRequest(from, "user/v1/device/upload", null);
        assertNotNull(upload);
        assertEquals("u-dev", upload.value("uuid"));
    }

    @Test
    public void userStateIsReportedAgainEveryFiveMinutes() throws Exception {
        // Outside the platform app: the session a login before left in the SDK's store.
        account("u-state", "s-state");
        LoginManagerProviderTest.savedSession("u-state", "s-state", "Ann");
        int from = server.requests.size();
        assertEquals("u-state/Ann", LoginManagerProviderTest.await(LoginManagerProviderTest.login(game)));
        assertNotNull(awaitRequest(from, "in_purchase/intermodal", USER_STATE));
        from = server.requests.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertNotNull(awaitRequest(from, "in_purchase/intermodal", USER_STATE));
    }
}
