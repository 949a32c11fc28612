package com.meta.android.mpg.mix.tracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.meta.android.mpg.mix.lifecycle.AppForegroundMonitor;
import com.meta.android.mpg.mix.limit.LoginManagerProviderTest;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/** The heartbeat: while logged in, the account is checked with the server once every 60 s. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatManagerTest {

    private PlatformServer server;

    /** The account checks since from, once that many have come (at most 3 s) or after 300 ms when fewer are due. */
    private long accountChecks(int from, long expected) throws InterruptedException {
        long count = 0;
        for (int i = 0; i < 120 && (i < 12 || count < expected); i++) {
            Thread.sleep(25);
            count = server.requests.stream().skip(from)
                    .filter(r -> r.path.endsWith("combine/auth/v2/account/check")).count();
        }
        return count;
    }

    @Before
    public void logIn() {
        server = PlatformServer.start();
        AppContext.init(RuntimeEnvironment.getApplication());
        LoginManagerProviderTest.loggedIn("u-heartbeat", "s-heartbeat", null);
    }

    @Test
    public void loggedInAccountIsCheckedEverySixtySeconds() throws Exception {
        int from = server.requests.size();
        HeartbeatManager.getInstance().start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, accountChecks(from, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, accountChecks(from, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(2, accountChecks(from, 2));
    }

    @Test
    public void goingToTheBackgroundChecksOnceAndStopsTheHeartbeat() throws Exception {
        // The monitor is one per process: earlier tests may have left activities counted as started.
        AppForegroundMonitor monitor = AppForegroundMonitor.getInstance();
        for (String name : new String[]{"startedCount", "resumedCount"}) {
            Field count = AppForegroundMonitor.class.getDeclaredField(name);
            count.setAccessible(true);
            count.set(monitor, 0);
        }
        for (String name : new String[]{"pendingForeground", "inBackground"}) {
            Field flag = AppForegroundMonitor.class.getDeclaredField(name);
            flag.setAccessible(true);
            flag.set(monitor, true);
        }
        monitor.register(RuntimeEnvironment.getApplication());
        HeartbeatManager.getInstance().start();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        int from = server.requests.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        game.pause().stop();
        // The monitor reports the background after its 700 ms grace period; 30 s since the start: one check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, accountChecks(from, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(1, accountChecks(from, 1));
        // Back to the foreground: the monitor and its listeners (play time too) are shared with later tests.
        game.start().resume();
    }
}
