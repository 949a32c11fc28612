/*
 * Tests the MetaApi login paths that involve the platform app, whose user HostApp supplies. Inside
 * the sandbox, login asks the host for its user. Outside it, the host's reply goes to
 * MetaEntryActivity with a checksum, and without the host a download prompt appears.
 * GamePage.enterPlatformApp picks the sandbox before the SDK is initialised. Results are read from
 * UserInfoStore or from an AtomicReference filled by MetaApiLoginTest.start, and popups are found
 * among the window manager's views.
 */
package com.meta.android.mpg.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.account.internal.ui.activity.MetaEntryActivity;
import com.meta.android.mpg.account.internal.ui.login.PhoneLoginView;
import com.meta.android.mpg.core.account.user.UserInfoStore;
import com.meta.android.mpg.foundation.internal.MessageUtils;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.util3.VersionInfo;
import com.meta.android.mpg.stubs.HostApp;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** MetaApi.login through the platform app: its login broadcast inside its sandbox, its reply to MetaEntryActivity, and the prompt when it is absent. */
@RunWith(RobolectricTestRunner.class)
public class MetaApiAppLoginTest {

    private Application app;
    private View overlay;
    private Activity overlayActivity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PlatformServer.start().addGame("key-app-6", "6002", "App login demo");
        // Clears any user left by another test, so login results start from nobody.
        UserInfoStore.getInstance().setUserInfo(null, null, null, null);
    }

    @After
    public void tearDown() {
        // The welcome popup after a login leaves its page after 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // overlay is only set by the download-prompt test, whose login view would otherwise stay
        // on its page.
        if (overlay != null) {
            PhoneLoginView.getInstance().hide(overlayActivity);
        }
        // HostApp's user fields are static, so they are reset for later tests.
        HostApp.userUuid = null;
        HostApp.userSession = null;
        HostApp.userName = null;
        HostApp.userIcon = null;
        UserInfoStore.getInstance().setUserInfo(null, null, null, null);
    }

    /** Inits the SDK inside the platform app's sandbox, or outside it with the game's own cache. */
    private void init(boolean inside) throws InterruptedException {
        GamePage.enterPlatformApp(app, inside);
        assertEquals("success", MetaApiInitTest.init("key-app-6"));
    }

    /** The login chain posts its next step 500 ms after the upgrade check: the main looper's clock moves on too. */
    private static String await(AtomicReference<String> result) throws InterruptedException {
        Await.idleUntil(() -> result.get() != null);
        return result.get();
    }

    private void hostUser(String uuid, String session, String name, String icon) {
        // Installs the host app and sets its user; all nulls mean nobody is logged in to it.
        HostApp.install(app, true);
        HostApp.userUuid = uuid;
        HostApp.userSession = session;
        HostApp.userName = name;
        HostApp.userIcon = icon;
    }

    @Test
    public void insideThePlatformAppLoginAnswersItsUser() throws Exception {
        init(true);
        hostUser("u-65", "s-65", "Sixty-five", "icon-65");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> result = new AtomicReference<>();

        MetaApiLoginTest.start(activity, result);
        // The answer joins uuid, session, name and icon with spaces.
        assertEquals("u-65 s-65 Sixty-five icon-65", await(result));
        assertEquals("u-65", UserInfoStore.getInstance().getUserInfo().uid);
    }

    @Test
    public void insideThePlatformAppWithNobodyLoggedInLoginFails13() throws Exception {
        init(true);
        hostUser(null, null, null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> result = new AtomicReference<>();

        MetaApiLoginTest.start(activity, result);
        // With no host user the login answers code 13 and leaves UserInfoStore empty.
        assertEquals("13 login fail by metaApp", await(result));
        assertNull(UserInfoStore.getInstance().getUserInfo().uid);
    }

    /** The reply the platform app sends to the game's MetaEntryActivity, signed as the SDK signs its own request. */
    private Intent reply(String type, String user, boolean signed) {
        // The content names the app key and the reply type; type 0 is what these login replies
        // use.
        String content = "MetaApp://sendReq?appKey=key-app-6&type=" + type;
        int version = VersionInfo.getVersionCode();
        Intent intent = new Intent(app, MetaEntryActivity.class);
        intent.putExtra("_metaMsg_sdkVersion", version);
        intent.putExtra("_metaMsg_appPackage", app.getPackageName());
        intent.putExtra("_metaMsg_appKey", "key-app-6");
        intent.putExtra("_metaMsg_content", content);
        // A signed reply carries MessageUtils.buildMessage over the same version, package, key and
        // content put in the extras; an unsigned one carries the single byte 1, which the tests
        // expect to be refused.
        intent.putExtra("_metaMsg_checksum", signed
                ? MessageUtils.buildMessage(version, app.getPackageName(), "key-app-6", content) : new byte[]{1});
        intent.putExtra("metaUser", user);
        return intent;
    }

    @Test
    public void theSignedReplyOfThePlatformAppLogsItsUserIn() throws Exception {
        init(false);
        Activity entry = Robolectric.buildActivity(MetaEntryActivity.class,
                reply("0", "{\"uid\":\"u-66\",\"sid\":\"s-66\",\"userName\":\"Sixty-six\",\"userIcon\":\"icon-66\"}", true)).create().get();

        // Finishes right after create and stores the user from the metaUser JSON.
        assertTrue(entry.isFinishing());
        assertEquals("u-66", UserInfoStore.getInstance().getUserInfo().uid);
        assertEquals("Sixty-six", UserInfoStore.getInstance().getDisplayName());
    }

    @Test
    public void aReplyWithAWrongChecksumLogsNobodyIn() throws Exception {
        init(false);
        Activity entry = Robolectric.buildActivity(MetaEntryActivity.class,
                reply("0", "{\"uid\":\"u-67\",\"sid\":\"s-67\",\"userName\":\"n\",\"userIcon\":\"i\"}", false)).create().get();

        // It finishes even when the checksum fails, with no user stored.
        assertTrue(entry.isFinishing());
        assertNull(UserInfoStore.getInstance().getUserInfo().uid);
    }

    private static boolean showing(Activity activity, String id) {
        // True if any window on the activity holds a view of this id, since the SDK's panels are
        // added as separate windows.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (v.findViewById(ResourceUtils.getId(activity, id)) != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theHostShowsAndHidesThePanelAfterLoginWithModCall4() throws Exception {
        init(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // modCall with 4 and true shows the panel holding packTv; with false it takes it away.
        MetaApi.modCall(activity, 4, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showing(activity, "packTv"));
        MetaApi.modCall(activity, 4, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(showing(activity, "packTv"));
    }

    @Test
    public void withoutThePlatformAppQuickLoginShowsTheDownloadPrompt() throws Exception {
        init(false);
        overlayActivity = Robolectric.buildActivity(Activity.class).setup().get();
        MetaApiLoginTest.start(overlayActivity, new AtomicReference<>());
        // Up to 200 rounds, each moving the looper 100 ms and sleeping 25 ms of real time, until a
        // window holding switchTv appears.
        for (int i = 0; i < 200 && overlay == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (View v : ((ShadowWindowManagerImpl) Shadow.extract(overlayActivity.getWindowManager())).getViews()) {
                if (v.findViewById(ResourceUtils.getId(overlayActivity, "switchTv")) != null) {
                    overlay = v;
                }
            }
            Thread.sleep(25);
        }
        View prompt = overlay.findViewById(ResourceUtils.getId(overlayActivity, "promptLayout"));
        // The prompt starts hidden behind the login layout.
        assertEquals(View.GONE, prompt.getVisibility());

        // switchTv swaps the login layout for the prompt; downloadBtn starts a VIEW intent whose
        // link contains ABTest, and closeIv swaps back.
        overlay.findViewById(ResourceUtils.getId(overlayActivity, "switchTv")).performClick();
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(View.GONE, overlay.findViewById(ResourceUtils.getId(overlayActivity, "loginLayout")).getVisibility());
        overlay.findViewById(ResourceUtils.getId(overlayActivity, "downloadBtn")).performClick();
        Intent download = shadowOf(overlayActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().contains("ABTest"));
        overlay.findViewById(ResourceUtils.getId(overlayActivity, "closeIv")).performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals(View.VISIBLE, overlay.findViewById(ResourceUtils.getId(overlayActivity, "loginLayout")).getVisibility());
    }
}
