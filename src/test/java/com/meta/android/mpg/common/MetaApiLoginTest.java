/*
 * Runs MetaApi.login in Robolectric activities against PlatformServer, after setUp moves the SDK
 * outside the platform app and initialises it with a registered key. A saved UserInfoStore user
 * goes through the silent login: the server's account leads to success with a welcome popup, the
 * locked notice and code 14, the phone overlay for a stale session, the maintenance notice, or
 * code 17 when the check request fails. With no saved user the phone overlay opens, a code is
 * requested and read from server.smsCodes, and entering it gives success or code 12. tearDown
 * clears the server tables and the saved user.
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
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.internal.ui.login.PhoneLoginView;
import com.meta.android.mpg.account.internal.ui.maintenance.MaintenanceManager;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.core.account.user.UserInfoStore;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** MetaApi.login outside the platform app: the silent login of a saved user, and the phone + SMS code overlay. */
@RunWith(RobolectricTestRunner.class)
public class MetaApiLoginTest {

    private PlatformServer server;
    private Application app;
    /**
     * Set only when a test opens the phone overlay, so tearDown knows which page to take it off.
     */
    private Activity overlayActivity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PlatformServer.start();
        // Outside the platform app: the game's cache lies under its own data (a test before may have left the sandbox's channel).
        GamePage.enterPlatformApp(app, false);
        server.addGame("key-login-6", "6001", "Login demo");
        // Every test starts from a fresh init with this key, since each login path below needs the
        // SDK initialised.
        assertEquals("success", MetaApiInitTest.init("key-login-6"));
    }

    @After
    public void tearDown() {
        // The overlay is one view for the process: a test that leaves it open takes it off its page.
        if (overlayActivity != null) {
            PhoneLoginView.getInstance().hide(overlayActivity);
        }
        server.accounts.clear();
        server.smsCodes.clear();
        // maintenance and unreachable are server-wide switches; left set, they would turn the next
        // test's requests into the notice or into failures.
        server.maintenance = null;
        server.unreachable.clear();
        // With the saved user cleared, the next test's login has no silent-login candidate unless
        // it stores one itself.
        UserInfoStore.getInstance().setUserInfo(null, null, null, null);
    }

    /**
     * Registers the account on the server and adds the icon and locked flag; the flag is stored as
     * the string "true" or "false".
     */
    private void addAccount(String uuid, String session, String name, String icon, boolean locked) {
        Map<String, String> account = server.addAccount(uuid, session, name);
        account.put("userIcon", icon);
        account.put("locked", String.valueOf(locked));
    }

    private static List<View> popups(Activity activity) {
        // The views the activity's window manager holds as separate windows, which is where the
        // SDK's popups and overlays appear under Robolectric.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    private String login(Activity activity) throws InterruptedException {
        return login(activity, new AtomicReference<>());
    }

    private String login(Activity activity, AtomicReference<String> result) throws InterruptedException {
        // Starts the login and blocks until the callback has written its answer into result.
        start(activity, result);
        return await(result);
    }

    /** The game's MetaApi.login; the answer arrives as "uid sid name icon" or "code message". */
    static void start(Activity activity, AtomicReference<String> result) {
        MetaApi.login(activity, new LoginResultCallback() {
            @Override
            public void loginSuccess(UserInfo userInfo) {
                result.set(userInfo.uid + " " + userInfo.sid + " " + userInfo.userName + " " + userInfo.userIcon);
            }

            @Override
            public void loginFail(int code, String message) {
                result.set(code + " " + message);
            }
        });
    }

    /** The login chain posts its next step 500 ms after the upgrade check: the main looper's clock moves on too. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Returns null if idleUntil gives up before either callback fires, which the
        // locked-account test relies on.
        Await.idleUntil(() -> result.get() != null);
        return result.get();
    }

    /** Starts the login and returns the phone login overlay once it is on the page (null if it never comes). */
    private View overlay(Activity activity, AtomicReference<String> result) throws InterruptedException {
        // Recorded before the login starts, so tearDown still hides the overlay if a later
        // assertion fails.
        overlayActivity = activity;
        start(activity, result);
        AtomicReference<View> overlay = new AtomicReference<>();
        // Up to 200 rounds, each moving the main looper's clock 100 ms and sleeping 25 ms of wall
        // time, so both delayed main-thread steps and background requests get to run: about 20
        // simulated seconds in all.
        for (int i = 0; i < 200 && overlay.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (View v : popups(activity)) {
                // The overlay is recognised by holding a phoneEt field, not by its class.
                if (v.findViewById(ResourceUtils.getId(activity, "phoneEt")) != null) {
                    overlay.set(v);
                }
            }
            Thread.sleep(25);
        }
        return overlay.get();
    }

    /** Opens the phone login overlay (no saved user), asks a code for the phone and returns the overlay. */
    private View overlayWithCodeSent(Activity activity, String phone, AtomicReference<String> result) throws InterruptedException {
        View view = overlay(activity, result);
        ((EditText) view.findViewById(ResourceUtils.getId(activity, "phoneEt"))).setText(phone);
        // Tapping getCodeTv asks the server for a code; the loop below polls server.smsCodes for
        // this phone for up to 200 × 25 ms = 5 s.
        view.findViewById(ResourceUtils.getId(activity, "getCodeTv")).performClick();
        AtomicReference<String> code = new AtomicReference<>();
        for (int i = 0; i < 200 && code.get() == null; i++) {
            Thread.sleep(25);
            code.set(server.smsCodes.get(phone));
        }
        // Failing here makes a missing code show up as such, instead of as a null typed into the
        // code field later.
        assertNotNull(code.get());
        return view;
    }

    @Test
    public void silentLoginOfSavedUserAnswersTheServersAccount() throws Exception {
        addAccount("u-61", "s-61", "Sixty-one", "icon-61", false);
        // The saved uid and session match the server's account, so the silent login finds the
        // session valid.
        UserInfoStore.getInstance().setUserInfo("u-61", "s-61", null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The answer joins the saved uid and session with the name and icon from the server's
        // account, since the saved user had neither.
        assertEquals("u-61 s-61 Sixty-one icon-61", login(activity));
        // The store now holds the server's name, not the null stored above.
        assertEquals("Sixty-one", UserInfoStore.getInstance().getUserInfo().userName);
        boolean welcomed = false;
        for (View popup : popups(activity)) {
            TextView content = popup.findViewById(ResourceUtils.getId(activity, "contentTv"));
            // Any window may carry the welcome text, so |= lets one matching contentTv pass the
            // check whatever the order of windows.
            welcomed |= content != null && "欢迎回来，Sixty-one".equals(content.getText().toString());
        }
        assertTrue(welcomed);
    }

    @Test
    public void lockedAccountShowsTheLockedNoticeThenFails14() throws Exception {
        addAccount("u-62", "s-62", "Sixty-two", "icon-62", true);
        UserInfoStore.getInstance().setUserInfo("u-62", "s-62", null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> result = new AtomicReference<>();

        // While the locked notice waits for its button no answer arrives, so login returns null
        // once idleUntil gives up.
        assertNull(login(activity, result));
        // The notice is taken to be the most recently added window.
        View notice = popups(activity).get(popups(activity).size() - 1);
        assertEquals("account locked", ((TextView) notice.findViewById(
                ResourceUtils.getId(activity, "tv_account_user_locked_content"))).getText().toString());
        notice.findViewById(ResourceUtils.getId(activity, "btn_account_user_locked_positive")).performClick();
        // Code 14 is set by tapping the positive button, so the result is read directly instead of
        // awaited.
        assertEquals("14 login fail blacklist", result.get());
    }

    @Test
    public void phoneLoginWithTheSentCodeLogsInThePhonesAccount() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> result = new AtomicReference<>();
        // No user is saved here, so the login goes straight to the phone overlay.
        View overlay = overlayWithCodeSent(activity, "13800000006", result);

        ((EditText) overlay.findViewById(ResourceUtils.getId(activity, "codeEt"))).setText(server.smsCodes.get("13800000006"));
        // The code typed above is the one the server recorded for this phone.
        overlay.findViewById(ResourceUtils.getId(activity, "enterBtn")).performClick();
        String answer = await(result);
        // The server creates the phone's account as "p-" plus the number, named "user" plus its
        // last four digits, with an icon URL under the server's base URL.
        assertEquals("p-13800000006 " + server.accounts.get("p-13800000006").get("sessionId") + " user 0006 "
                + server.baseUrl() + "icons/p-13800000006", answer);
        // The code is used up by the successful login.
        assertNull(server.smsCodes.get("13800000006"));
    }

    @Test
    public void phoneLoginWithAWrongCodeFails12() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> result = new AtomicReference<>();
        View overlay = overlayWithCodeSent(activity, "13800000016", result);

        ((EditText) overlay.findViewById(ResourceUtils.getId(activity, "codeEt"))).setText("wrong");
        overlay.findViewById(ResourceUtils.getId(activity, "enterBtn")).performClick();
        assertEquals("12 login fail by phone", await(result));
        // A wrong code leaves the phone with no account on the server.
        assertNull(server.accounts.get("p-13800000016"));
    }

    @Test
    public void silentLoginWithAnExpiredSessionOpensThePhoneLogin() throws Exception {
        addAccount("u-63", "s-63-new", "Sixty-three", "icon-63", false);
        // The saved session s-63-old differs from the server's s-63-new, so the silent login
        // cannot succeed and falls back to the phone overlay.
        UserInfoStore.getInstance().setUserInfo("u-63", "s-63-old", null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> result = new AtomicReference<>();

        assertNotNull(overlay(activity, result));
        // Opening the overlay does not answer the game; the callback stays silent until the player
        // finishes or fails the phone login.
        assertNull(result.get());
    }

    @Test
    public void maintenanceDuringLoginShowsTheNoticeAndAnswersNothing() throws Exception {
        addAccount("u-64", "s-64", "Sixty-four", "icon-64", false);
        UserInfoStore.getInstance().setUserInfo("u-64", "s-64", null, null);
        Map<String, String> notice = new LinkedHashMap<>();
        notice.put("title", "Down for maintenance");
        notice.put("content", "Back at noon");
        server.maintenance = notice;
        // The notice is one view for the process: a page an earlier test left it on keeps it.
        Field noticeView = MaintenanceManager.class.getDeclaredField("rootView");
        noticeView.setAccessible(true);
        // Clearing the field makes MaintenanceManager build a fresh notice on this test's page.
        noticeView.set(MaintenanceManager.getInstance(), null);
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = page.get();
        AtomicReference<String> result = new AtomicReference<>();
        start(activity, result);

        TextView title = null;
        // Polls like overlay(): up to 200 rounds of 25 ms wall time and 100 ms of looper time,
        // stopping once a maintainTitleTv is found.
        for (int i = 0; i < 200 && title == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (View popup : popups(activity)) {
                // The ternary keeps the first title found rather than overwriting it while
                // scanning later windows.
                title = title != null ? title : popup.findViewById(ResourceUtils.getId(activity, "maintainTitleTv"));
            }
        }
        assertEquals("Down for maintenance", title.getText().toString());
        // The maintenance notice gives the game no answer.
        assertNull(result.get());
        // The page's end takes the notice off with it.
        page.pause().stop().destroy();
        // Idling runs what the page's destruction posted, so the notice has been taken off before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(title.isAttachedToWindow());
    }

    @Test
    public void anUnreachableLoginCheckFails17() throws Exception {
        addAccount("u-68", "s-68", "Sixty-eight", "icon-68", false);
        UserInfoStore.getInstance().setUserInfo("u-68", "s-68", null, null);
        // Makes the server treat the loginAuthorize path as unreachable, so the silent login's
        // check request fails and the game hears code 17.
        server.unreachable.add("apiserv/intermodal/v4/loginAuthorize");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("17 login fail request fail", login(activity));
    }
}
