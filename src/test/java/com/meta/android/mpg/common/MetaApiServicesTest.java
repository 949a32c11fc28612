/*
 * Robolectric tests of MetaApi services after init has succeeded against the PlatformServer from
 * setUp. They cover repeated verification, the API version reported at init, account-change
 * listeners fed by the HostApp user on resume, the maintenance check with its popup, and the
 * upgrade popup. The server records every request, and the verification and version tests count
 * and read those records. Popups are read from the window manager's shadow, newest last. The
 * maintenance test takes the scheduled service intent from the application's shadow and runs the
 * service itself. tearDown resets the maintenance state, the status listener, MaintenanceManager,
 * the stored user and the HostApp user fields, all of which outlive a test.
 */
package com.meta.android.mpg.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.callback.ServerStatusListener;
import com.meta.android.mpg.account.internal.ui.maintenance.MaintenanceManager;
import com.meta.android.mpg.account.internal.ui.maintenance.SystemMaintenanceService;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.core.account.AccountManager;
import com.meta.android.mpg.core.account.user.UserInfoStore;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;
import com.meta.android.mpg.initialize.InitializerProvider;
import com.meta.android.mpg.sdk.core.impl.upgrade.UpgradeActionImpl;
import com.meta.android.mpg.stubs.HostApp;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** MetaApi after init: version, account-change and server-status listeners, maintenance, upgrade. */
@RunWith(RobolectricTestRunner.class)
public class MetaApiServicesTest {

    /**
     * Records each request in requests and serves the game record, the maintenance notice and the
     * next-check delay that the tests set.
     */
    private PlatformServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PlatformServer.start();
        server.addGame("key-1", "1001", "Demo");
        // Every test starts from a successful init with key-1, so the services below run on an
        // initialised SDK.
        assertEquals("success", MetaApiInitTest.init("key-1"));
    }

    private long verifications() {
        // Counts the recorded verification requests; tests compare counts before and after, so the
        // call made in setUp does not matter.
        return server.requests.stream().filter(r -> r.path.endsWith("sdkVerification")).count();
    }

    @Test
    public void aSecondInitVerifiesAgainAndARefusalKeepsTheEarlierSuccess() throws Exception {
        long before = verifications();
        assertEquals("success", MetaApiInitTest.init("key-1"));
        assertEquals(before + 1, verifications());
        assertEquals("4 appKey invalid", MetaApiInitTest.init("key-refused-by-metaapi"));
        assertEquals(before + 2, verifications());
        assertTrue(InitializerProvider.getInstance().isInitialized());
    }

    @After
    public void tearDown() {
        // A null notice and a next-check delay of 0 put the server back into its up state for the
        // next test.
        server.maintenance = null;
        server.nextCheckMillis = 0;
        MetaApi.addServerStatusListener(null);
        MaintenanceManager.getInstance().setMaintaining(false);
        UserInfoStore.getInstance().setUserInfo(null, null, null, null);
        HostApp.userUuid = null;
        HostApp.userSession = null;
        HostApp.userName = null;
        HostApp.userIcon = null;
        // Back outside the platform app's sandbox.
        MetaAppManager.getInstance().init(app);
    }

    private static List<View> popups(Activity activity) {
        // The Robolectric shadow lists every view added to the activity's window manager in order,
        // so the newest popup is the last element.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    @Test
    public void apiVersionIsTheVersionReportedAtInit() {
        // "vA.B.C" names the version code A·10000 + B·100 + C that init sends to the server.
        String[] parts = MetaApi.getApiVersion().substring(1).split("\\.");
        // For example "v1.2.3" splits into 1, 2 and 3, which gives 10203.
        int code = Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
        // Takes the last verification request, the one sent by this test's setUp, and reads its
        // version value.
        String sent = server.requests.stream().filter(r -> r.path.endsWith("sdkVerification"))
                .reduce((a, b) -> b).get().value("version");
        assertEquals(String.valueOf(code), sent);
    }

    private static AccountChangedListener recorder(List<String> heard) {
        // Appends the uid on each change and "logout" on logout to the given list, so two
        // recorders can be told apart.
        return new AccountChangedListener() {
            @Override
            public void onAccountChanged(UserInfo userInfo) {
                heard.add(userInfo.uid);
            }

            @Override
            public void onAccountLogout() {
                heard.add("logout");
            }
        };
    }

    @Test
    public void aRegisteredListenerHearsTheAccountChangeOnResumeAndAnUnregisteredOneDoesNot() throws Exception {
        // The game runs inside the platform app's sandbox, where its cache lies under the app's data.
        GamePage.enterPlatformApp(app, true);
        // The installed platform app reports u-1 as its user, which the first resume reads.
        HostApp.install(app, true);
        HostApp.userUuid = "u-1";
        HostApp.userSession = "s-1";
        HostApp.userName = "one";
        HostApp.userIcon = "icon-1";
        List<String> heard = new ArrayList<>();
        List<String> heardByRemoved = new ArrayList<>();
        AccountChangedListener listener = recorder(heard);
        AccountChangedListener removed = recorder(heardByRemoved);
        MetaApi.registerAccountChangedListener(listener);
        MetaApi.registerAccountChangedListener(removed);
        // Registered and then unregistered before any resume, so it must hear nothing below.
        MetaApi.unregisterAccountChangedListener(removed);

        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The first answer only records the user.
        assertEquals("u-1", UserInfoStore.getInstance().getUserInfo().uid);
        assertTrue(heard.isEmpty());

        // A new uuid and session, followed by pause and resume, make the SDK read the platform
        // app's user again and find a change.
        HostApp.userUuid = "u-2";
        HostApp.userSession = "s-2";
        game.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        assertEquals("u-2", heard.get(0));
        assertTrue(heardByRemoved.isEmpty());
        // Removed here so that account changes in later tests do not reach this test's list.
        MetaApi.unregisterAccountChangedListener(listener);
    }

    /** Resumes a game page with a logged-in player; returns the page once the periodic check was scheduled. */
    private Activity resumeLoggedIn() {
        // Set before the page's setup, so the resume at the end of setup() finds a logged-in
        // player.
        UserInfoStore.getInstance().setUserInfo("u-1", "s-1", "one", "icon-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return activity;
    }

    private Intent awaitServiceStart() throws InterruptedException {
        AtomicReference<Intent> started = new AtomicReference<>();
        // Polls up to 200 times at 25 ms, about 5 s of wall-clock time, idling the main looper
        // before each look; returns null if no service start was recorded.
        for (int i = 0; i < 200 && started.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            started.set(shadowOf(app).getNextStartedService());
        }
        return started.get();
    }

    /** A listener that records what it hears: "stop" or "confirmed". */
    private static ServerStatusListener recording(AtomicReference<String> status) {
        // Each callback overwrites the holder, so it holds the last event heard.
        return new ServerStatusListener() {
            @Override
            public void onReceiveServerStop() {
                status.set("stop");
            }

            @Override
            public void onConfirmServerStop() {
                status.set("confirmed");
            }
        };
    }

    @Test
    public void underMaintenanceThePeriodicCheckShowsTheNoticeAndTellsTheListener() throws Exception {
        AtomicReference<String> status = new AtomicReference<>();
        MetaApi.addServerStatusListener(recording(status));
        // The server tells the SDK to check again in 60000 ms.
        server.nextCheckMillis = 60000;
        Activity activity = resumeLoggedIn();

        // The resume asks when to check next and starts the service with that delay plus up to 2 minutes.
        Intent start = awaitServiceStart();
        assertNotNull(start);
        assertEquals(SystemMaintenanceService.class.getName(), start.getComponent().getClassName());
        // -1 marks a missing time extra, which then fails the range check.
        long delay = start.getLongExtra("time", -1);
        assertTrue(delay >= 60000 && delay < 180000);

        Map<String, String> notice = new LinkedHashMap<>();
        notice.put("title", "Server maintenance");
        notice.put("content", "Back at <b>10:00</b>");
        // The notice is set only after scheduling, so it is the check run by the service that
        // finds it.
        server.maintenance = notice;
        // Robolectric records a startService without running the service, so the service is built
        // and given the scheduled intent here.
        Robolectric.buildService(SystemMaintenanceService.class, start).create().startCommand(0, 1);
        assertTrue(MaintenanceManager.getInstance().isMaintaining());
        // Advances the main looper by the scheduled delay before waiting for the listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay));
        assertEquals("stop", Await.result(status));

        View popup = popups(activity).get(popups(activity).size() - 1);
        assertEquals("Server maintenance",
                ((TextView) popup.findViewById(ResourceUtils.getId(activity, "maintainTitleTv"))).getText().toString());
        // The content's HTML is rendered, so the bold tags do not appear in the text.
        assertEquals("Back at 10:00",
                ((TextView) popup.findViewById(ResourceUtils.getId(activity, "maintainContentTv"))).getText().toString());
        // The service is stopped once the maintenance is known.
        assertNotNull(shadowOf(app).getNextStoppedService());

        // The notice's button reports the confirmation to the same listener.
        popup.findViewById(ResourceUtils.getId(activity, "maintainBtn")).performClick();
        assertEquals("confirmed", status.get());
    }

    @Test
    public void aServerThatIsUpShowsNothingAndTellsNoListener() throws Exception {
        AtomicReference<String> status = new AtomicReference<>();
        MetaApi.addServerStatusListener(recording(status));
        Activity activity = resumeLoggedIn();
        int shown = popups(activity).size();
        AtomicReference<Boolean> maintaining = new AtomicReference<>();
        // Asked directly with false; with no notice on the server the answer is false, so no
        // listener call and no popup.
        AccountManager.getMaintenance().checkMaintenance(false, maintaining::set);
        assertFalse(Await.result(maintaining));
        assertNull(status.get());
        assertEquals(shown, popups(activity).size());
    }

    @Test
    public void aNewerVersionShowsTheUpgradePopupWhoseButtonOpensTheDownload() throws Exception {
        // latestVersionCode and downloadUrl on the game record make the upgrade check report a new
        // version with that link.
        server.games.get("key-1").put("latestVersionCode", 1000);
        server.games.get("key-1").put("downloadUrl", "https://download.example/demo.apk");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> result = new AtomicReference<>();
        UpgradeActionImpl.getInstance().startUpgrade(activity, (hasNewVersion, url) -> result.set(hasNewVersion + " " + url));
        assertEquals("true https://download.example/demo.apk", Await.result(result));

        View popup = popups(activity).get(popups(activity).size() - 1);
        popup.findViewById(ResourceUtils.getId(activity, "downloadBtn")).performClick();
        // The download button opens the link from the page with ACTION_VIEW.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://download.example/demo.apk", opened.getDataString());
    }

    @Test
    public void theCurrentVersionNeedsNoUpgrade() throws Exception {
        // Without latestVersionCode the check answers false with a null url and adds no popup.
        server.games.get("key-1").remove("latestVersionCode");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int shown = popups(activity).size();
        AtomicReference<String> result = new AtomicReference<>();
        UpgradeActionImpl.getInstance().startUpgrade(activity, (hasNewVersion, url) -> result.set(hasNewVersion + " " + url));
        assertEquals("false null", Await.result(result));
        assertEquals(shown, popups(activity).size());
    }
}
