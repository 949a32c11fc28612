package com.meta.android.mpg.mix.limit;

import static com.meta.android.mpg.mix.init.MetaSdkInitTest.setSandboxed;
import static com.meta.android.mpg.mix.init.MetaSdkInitTest.setStatic;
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
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.mix.account.AccountManager;
import com.meta.android.mpg.mix.account.LoginStateStore;
import com.meta.android.mpg.mix.accountdb.AccountDao;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.init.MetaSdkInitTest;
import com.meta.android.mpg.mix.url.SdkConfig;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.shared.data.model.InitConfig;
import com.meta.android.mpg.stubs.HostApp;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** A game's login through LoginManagerProvider outside the platform app: saved session, login panel, switch, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerProviderTest {

    private PlatformServer server;
    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PlatformServer.start();
        // Outside the platform app, and the SDK one per process: each test inits it afresh.
        setSandboxed(false);
        // A fresh app: its own account database and no panel left open by a test before.
        setStatic("com.meta.android.mpg.mix.accountdb.AccountDao", "instance", null);
        setStatic("com.meta.android.mpg.account.internal.feature.login.LoginPanelManager", "INSTANCE", null);
        // Nor a limit dialog that a test before left on its activity (the chain waits on a showing one).
        setStatic("com.meta.android.mpg.mix.limit.AgeLimitDialogs", "ageLimitDialog", null);
        setStatic("com.meta.android.mpg.mix.limit.AccountLimitDialogs", "limitDialog", null);
        setStatic("com.meta.android.mpg.mix.limit.AccountLimitDialogs", "userLockedDialog", null);
        game = MetaSdkInitTest.initGame("key-h4", "4001", "Login demo");
    }

    /** A platform account with a live session and game token; returns its uuid. */
    private String account(String uuid, String session) {
        server.addAccount(uuid, session, "Ann").put("combineToken", "t-" + session);
        return uuid;
    }

    /**
     * Keeps a session in the SDK's store, as a login before left it: the game token under
     * meta_game_token_&lt;uuid&gt;, then the account (its listeners pick the token up).
     */
    public static void savedSession(String uuid, String session, String nickname) {
        PrefsUtil.putString2(RuntimeEnvironment.getApplication(), "meta_game_token_" + uuid, "t-" + session);
        loggedIn(uuid, session, nickname);
    }

    /** The account in the SDK's session store, as the login chain leaves it (the game's account manager picks it up). */
    public static void loggedIn(String uuid, String session, String nickname) {
        com.meta.android.mpg.mix.user.AccountManager.getInstance();
        AccountInfo saved = new AccountInfo();
        saved.uuid = uuid;
        saved.sessionId = session;
        saved.nickname = nickname;
        AccountManager.getInstance().saveAccountInfo(saved);
    }

    /** The game's login through LoginManagerProvider; its answer arrives as "uid/userName" or "code message". */
    public static AtomicReference<String> login(Activity game) {
        AtomicReference<String> result = new AtomicReference<>();
        LoginManagerProvider.getAccountManager().login(game, new LoginResultCallback() {
            @Override
            public void loginSuccess(UserInfo user) {
                result.set(user.uid + "/" + user.userName);
            }

            @Override
            public void loginFail(int code, String message) {
                result.set(code + " " + message);
            }
        });
        return result;
    }

    /** Runs the main looper, its clock too (the login is debounced, the panel delayed), until the answer. */
    public static <T> T await(AtomicReference<T> result) throws InterruptedException {
        Await.idleUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void aSavedSessionLogsInWithoutThePanel() throws Exception {
        savedSession(account("u-1", "s-1"), "s-1", "Ann");
        assertEquals("u-1/Ann", await(login(game)));
        assertTrue(server.requests.stream().anyMatch(r -> r.path.endsWith("combine/auth/v2/account/check")
                && "u-1".equals(r.header("uuid")) && "t-s-1".equals(r.header("Authorization"))));
    }

    @Test
    public void aLockedAccountIsLoggedOutAndShownTheLockedNotice() throws Exception {
        savedSession(account("u-3", "s-3"), "s-3", "Ann");
        server.accounts.get("u-3").put("locked", "true");
        AtomicReference<String> result = login(game);
        AtomicReference<TextView> shown = new AtomicReference<>();
        int viewId = app.getResources().getIdentifier("tv_account_user_locked_content", "id", app.getPackageName());
        Await.idleUntil(() -> {
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (root.findViewById(viewId) != null && root.isAttachedToWindow()) {
                    shown.set(root.findViewById(viewId));
                }
            }
            return shown.get() != null;
        });
        TextView notice = shown.get();
        assertNotNull(notice);
        assertEquals("account locked", notice.getText().toString());
        assertFalse(com.meta.android.mpg.mix.user.AccountManager.getInstance().isLoggedIn());
        // The game hears of it only when the player quits from the notice (code 14).
        assertNull(result.get());
    }

    @Test
    public void logoutTellsTheAccountListenersAndForgetsTheSession() throws Exception {
        savedSession(account("u-4", "s-4"), "s-4", "Ann");
        assertEquals("u-4/Ann", await(login(game)));
        AtomicReference<String> heard = new AtomicReference<>();
        AccountChangedListener listener = new AccountChangedListener() {
            @Override
            public void onAccountChanged(UserInfo user) {
                heard.set("changed " + user.uid);
            }

            @Override
            public void onAccountLogout() {
                heard.set("logout");
            }
        };
        LoginManagerProvider.getAccountManager().addAccountListener(listener);
        try {
            LoginManagerProvider.getAccountManager().logout(true);
            assertEquals("logout", heard.get());
            assertFalse(com.meta.android.mpg.mix.user.AccountManager.getInstance().isLoggedIn());
            assertEquals("", com.meta.android.mpg.mix.account.LoginStateStore.getInstance().getAccountInfo().uuid);
        } finally {
            LoginManagerProvider.getAccountManager().removeAccountListener(listener);
        }
        // Without notice (as switchAccount logs out) the listeners hear nothing.
        heard.set(null);
        LoginManagerProvider.getAccountManager().logout(false);
        assertNull(heard.get());
    }

    @Test
    public void logoutDropsThePlayersToken() throws Exception {
        savedSession(account("u-41", "s-41"), "s-41", "Ann");
        assertEquals("u-41/Ann", await(login(game)));
        com.meta.android.mpg.mix.user.AccountManager accounts = com.meta.android.mpg.mix.user.AccountManager.getInstance();
        assertEquals("t-s-41", accounts.getToken());
        LoginManagerProvider.getAccountManager().logout(false);
        assertEquals("", accounts.getToken());
    }

    /** Inside the platform app (its sandbox): the host answers the login broadcast with its user. */
    private void insideThePlatformApp(String uuid, String session) throws Exception {
        setSandboxed(true);
        HostApp.install(app, true);
        HostApp.userUuid = uuid;
        HostApp.userSession = session;
    }

    @After
    public void tearDown() throws Exception {
        // An account check still under way would save its account into the next test: let the
        // login requests come to rest (half a second without one) and their answers land here.
        long[] last = {0, System.currentTimeMillis()};
        Await.until(() -> {
            long logins = server.requests.stream().filter(r -> r.path.contains("combine/auth/")).count();
            if (logins != last[0]) {
                last[0] = logins;
                last[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - last[1] >= 500;
        });
        setSandboxed(false);
        HostApp.userUuid = null;
        HostApp.userSession = null;
        HostApp.signature = null;
        HostApp.openSdkLevel = 0;
        SdkConfig.getInstance().setAccessToken(null);
        closePanels(game);
    }

    /** Closes the login panels left open (one would go on resizing itself once frames run again), then lets frames run. */
    public static void closePanels(Activity game) {
        for (String tag : new String[]{"LoginDialogFragment", "HistoryLoginDialogFragment"}) {
            android.app.Fragment panel = game.getFragmentManager().findFragmentByTag(tag);
            if (panel instanceof android.app.DialogFragment) {
                ((android.app.DialogFragment) panel).dismissAllowingStateLoss();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void insideThePlatformAppTheHostsUserIsCheckedAndLoggedIn() throws Exception {
        insideThePlatformApp(account("u-5", "s-5"), "s-5");
        assertEquals("u-5/Ann", await(login(game)));
        assertTrue(server.requests.stream().anyMatch(r -> r.path.endsWith("combine/auth/v2/account/check")
                && "u-5".equals(r.header("uuid")) && "s-5".equals(r.header("sessionId"))));
    }

    @Test
    public void insideThePlatformAnExpiredSessionIsRetriedThreeTimesThenTheExpiredNoticeShows() throws Exception {
        insideThePlatformApp("u-6", "s-expired");
        // In token mode a 401 is retried, one second apart.
        SdkConfig.getInstance().setAccessToken("token");
        AtomicReference<String> result = login(game);
        assertNotNull(showing("您的账号信息已过期，请重新登录"));
        assertEquals(4, server.requests.stream().filter(r -> r.path.endsWith("combine/auth/v2/account/check")
                && "u-6".equals(r.header("uuid"))).count());
        assertNull(result.get());
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A session saved by an earlier login, then logged out: its record stays in the account database.
     * The panels are driven without drawing frames: LoginDialog, which follows when no record is
     * left, resizes its window on every layout pass, and under Robolectric each resize lays it out again.
     */
    private void historyRecord(String uuid, String session) throws InterruptedException {
        ShadowChoreographer.setPaused(true);
        savedSession(account(uuid, session), session, "Ann");
        AccountDao dao = AccountDao.getInstance(app);
        Await.until(() -> dao.countAccounts() > 0);
        com.meta.android.mpg.mix.user.AccountManager.getInstance().logout();
    }

    /** The history panel's login button, once the chain (debounce, 300 ms delay) has shown it. */
    private View historyLoginButton() throws InterruptedException {
        return panelView("HistoryLoginDialogFragment", "btn_login");
    }

    @Test
    public void theHistoryPanelLogsInTheLastAccountWithItsSavedToken() throws Exception {
        historyRecord("u-7", "s-7");
        AtomicReference<String> result = login(game);
        historyLoginButton().performClick();
        assertEquals("u-7/Ann", await(result));
        assertTrue(com.meta.android.mpg.mix.user.AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void anExpiredHistoryRecordIsDeleted() throws Exception {
        historyRecord("u-8", "s-8");
        server.accounts.get("u-8").put("combineToken", "t-newer");
        AtomicReference<String> result = login(game);
        historyLoginButton().performClick();
        AccountDao dao = AccountDao.getInstance(app);
        Await.idleUntil(() -> dao.countAccounts() == 0 && LoginStateStore.getInstance().getGameToken("u-8") == null);
        assertEquals(0, dao.countAccounts());
        assertEquals(null, LoginStateStore.getInstance().getGameToken("u-8"));
        assertEquals("session expired", ShadowToast.getTextOfLatestToast());
        assertNull(result.get());
    }

    /**
     * The view of the given id name in the panel under the tag, once the chain has shown it (it answers
     * on the network threads too, so real time passes until the panel is up).
     */
    private View panelView(String tag, String id) throws InterruptedException {
        int viewId = app.getResources().getIdentifier(id, "id", app.getPackageName());
        Await.idleUntil(() -> game.getFragmentManager().findFragmentByTag(tag) != null
                && game.getFragmentManager().findFragmentByTag(tag).getView() != null);
        android.app.Fragment panel = game.getFragmentManager().findFragmentByTag(tag);
        if (panel == null || panel.getView() == null) {
            throw new AssertionError("no " + tag);
        }
        return panel.getView().findViewById(viewId);
    }

    @Test
    public void withoutAnyHistoryThePanelLogsInByPhoneAndSmsCode() throws Exception {
        ShadowChoreographer.setPaused(true);
        AtomicReference<String> result = login(game);
        ((EditText) panelView("LoginDialogFragment", "et_phone_number")).setText("13800000001");
        panelView("LoginDialogFragment", "iv_agreement_check").performClick();
        panelView("LoginDialogFragment", "btn_get_verify_code").performClick();
        Await.until(() -> server.smsCodes.get("13800000001") != null);
        ((EditText) panelView("LoginDialogFragment", "et_verify_code")).setText(server.smsCodes.get("13800000001"));
        panelView("LoginDialogFragment", "tv_perform").performClick();
        assertEquals("p-13800000001/user 0001", await(result));
    }

    @Test
    public void theAgreementTickedForSmsStillHoldsAfterAVisitToAccountLogin() throws Exception {
        ShadowChoreographer.setPaused(true);
        login(game);
        panelView("LoginDialogFragment", "iv_agreement_check").performClick();
        // Over to account login, where the player ticks and unticks that mode's agreement, and back.
        panelView("LoginDialogFragment", "tv_bottom_left").performClick();
        panelView("LoginDialogFragment", "iv_agreement_check").performClick();
        // Past the SDK's 300 ms guard against double taps.
        Thread.sleep(350);
        panelView("LoginDialogFragment", "iv_agreement_check").performClick();
        panelView("LoginDialogFragment", "tv_bottom_left").performClick();
        assertTrue(panelView("LoginDialogFragment", "iv_agreement_check").isSelected());
        ((EditText) panelView("LoginDialogFragment", "et_phone_number")).setText("13800000003");
        panelView("LoginDialogFragment", "btn_get_verify_code").performClick();
        assertTrue(Await.until(() -> server.smsCodes.get("13800000003") != null));
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndThePanelStays() throws Exception {
        ShadowChoreographer.setPaused(true);
        AtomicReference<String> result = login(game);
        ((EditText) panelView("LoginDialogFragment", "et_phone_number")).setText("13800000002");
        panelView("LoginDialogFragment", "iv_agreement_check").performClick();
        panelView("LoginDialogFragment", "btn_get_verify_code").performClick();
        Await.until(() -> server.smsCodes.get("13800000002") != null);
        ((EditText) panelView("LoginDialogFragment", "et_verify_code")).setText("0000000");
        panelView("LoginDialogFragment", "tv_perform").performClick();
        // The refusal has come back once the loading view the tap showed is gone again.
        View loading = panelView("LoginDialogFragment", "loadingView");
        Await.idleUntil(() -> server.requests.stream().anyMatch(r -> r.path.endsWith("combine/auth/v2/phone/login"))
                && loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, loading.getVisibility());
        assertNull(result.get());
        assertFalse(com.meta.android.mpg.mix.user.AccountManager.getInstance().isLoggedIn());
        assertNotNull(game.getFragmentManager().findFragmentByTag("LoginDialogFragment"));
    }

    /** The view of the given id name inside another view. */
    private View inside(View parent, String id) {
        return parent.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    @Test
    public void theRegisterTabFillsInAGeneratedAccountAndReportsWhyRegisteringFailed() throws Exception {
        ShadowChoreographer.setPaused(true);
        AtomicReference<String> result = login(game);
        panelView("LoginDialogFragment", "tv_tab_register").performClick();
        View form = panelView("LoginDialogFragment", "ap_register");
        EditText account = (EditText) inside(form, "et_account_name");
        Await.idleUntil(() -> account.getText().length() > 0);
        assertTrue(server.requests.stream().anyMatch(r -> r.path.endsWith("combine/auth/v2/account/generate")));
        assertTrue(account.getText().toString().matches("\\d{8}"));
        ((EditText) inside(form, "et_password")).setText("secret12");
        View register = (View) form.getParent();
        inside(register, "iv_agreement_check").performClick();
        inside(register, "tv_perform").performClick();
        // The password goes out only encrypted, and the key stays encoded here: the form reports -1001, sends nothing.
        Await.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("内部异常：（-1001）", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.stream().anyMatch(r -> r.path.endsWith("combine/auth/v2/account/register")));
        assertNull(result.get());
    }

    @Test
    public void withoutThePlatformAppTheQuickLoginTabOffersToGetIt() throws Exception {
        ShadowChoreographer.setPaused(true);
        SdkCore.getInstance().getInitConfig().allowSso = true;
        AtomicReference<String> result = login(game);
        View tab = panelView("LoginDialogFragment", "tv_tab_quick_login");
        assertEquals(View.VISIBLE, tab.getVisibility());
        tab.performClick();
        View tip = panelView("LoginDialogFragment", "tv_not_install_desc");
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("你没有安装平台应用，安装后即可快速登录", ((TextView) tip).getText().toString());
        assertEquals(View.GONE, panelView("LoginDialogFragment", "ll_parent_agreement").getVisibility());
        inside((View) tip.getParent(), "tv_perform").performClick();
        android.content.Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, page.getAction());
        assertNull(result.get());
    }

    @Test
    public void theQuickLoginTabLogsInTheAccountThePlatformAppAnswersFor() throws Exception {
        ShadowChoreographer.setPaused(true);
        SdkCore.getInstance().getInitConfig().allowSso = true;
        // The genuine platform app, at the open-SDK level a game needs, with its user logged in.
        Field certificates = com.meta.android.mpg.mix.metaapp.MetaAppChecker.class.getDeclaredField("SIGNATURES");
        certificates.setAccessible(true);
        HostApp.signature = ((String[]) certificates.get(null))[0];
        HostApp.openSdkLevel = 1;
        HostApp.install(app, true);
        HostApp.userUuid = account("u-14", "s-14");
        AtomicReference<String> result = login(game);
        Await.idleUntil(() -> game.getFragmentManager().findFragmentByTag("LoginDialogFragment") != null);
        panelView("LoginDialogFragment", "tv_tab_quick_login").performClick();
        View quick = (View) panelView("LoginDialogFragment", "tv_not_install_desc").getParent();
        inside(quick, "iv_agreement_check").performClick();
        inside(quick, "tv_perform").performClick();
        // The platform app answers the authorization it was asked for with its token for the game.
        android.content.Intent asked = shadowOf(game).getNextStartedActivity();
        assertEquals(HostApp.PACKAGE, asked.getPackage());
        Robolectric.buildActivity(com.meta.sdk.open.internal.AuthResponseActivity.class, HostApp.answerAuthorize(asked)).create();
        assertEquals("u-14/Ann", await(result));
        assertTrue(server.requests.stream().anyMatch(r -> r.path.endsWith("combine/auth/v2/account/sso/check")));
    }

    /** The attached window that shows the text, once the main looper has brought it up; null if none does. */
    private View showing(String text) throws InterruptedException {
        AtomicReference<View> shown = new AtomicReference<>();
        Await.idleUntil(() -> {
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (root.isAttachedToWindow() && hasText(root, text)) {
                    shown.set(root);
                }
            }
            return shown.get() != null;
        });
        return shown.get();
    }

    @Test
    public void aLoginGreetsThePlayerWithTheWelcomeBackBannerForThreeSeconds() throws Exception {
        savedSession(account("u-9", "s-9"), "s-9", "Ann");
        AtomicReference<String> result = login(game);
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals("u-9/Ann", result.get());
        assertTrue(WindowManagerGlobal.getInstance().getWindowViews().stream().anyMatch(v -> hasText(v, "欢迎回来，Ann")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().stream().anyMatch(v -> hasText(v, "欢迎回来，Ann")));
    }

    @Test
    public void switchAccountLogsOutQuietlyAndLogsInThroughThePanel() throws Exception {
        historyRecord("u-10", "s-10");
        savedSession("u-10", "s-10", "Ann");
        assertEquals("u-10/Ann", await(login(game)));
        AtomicReference<String> heard = new AtomicReference<>();
        AccountChangedListener listener = new AccountChangedListener() {
            @Override
            public void onAccountChanged(UserInfo user) {
            }

            @Override
            public void onAccountLogout() {
                heard.set("logout");
            }
        };
        LoginManagerProvider.getAccountManager().addAccountListener(listener);
        AtomicReference<String> switched = new AtomicReference<>();
        try {
            LoginManagerProvider.getAccountManager().switchAccount(game, 1, false, new LoginResultCallback() {
                @Override
                public void loginSuccess(UserInfo user) {
                    switched.set(user.uid + "/" + user.userName);
                }

                @Override
                public void loginFail(int code, String message) {
                    switched.set(code + " " + message);
                }
            });
            assertFalse(com.meta.android.mpg.mix.user.AccountManager.getInstance().isLoggedIn());
            historyLoginButton().performClick();
            assertEquals("u-10/Ann", await(switched));
            assertNull(heard.get());
        } finally {
            LoginManagerProvider.getAccountManager().removeAccountListener(listener);
        }
    }

    @Test
    public void aGameClosedToNewPlayersLogsOutAndShowsTheNewUserNotice() throws Exception {
        savedSession(account("u-11", "s-11"), "s-11", "Ann");
        server.accounts.get("u-11").put("newUserLimit", "true");
        ShadowChoreographer.setPaused(true);
        AtomicReference<String> result = login(game);
        View notice = showing("new players are paused");
        assertNotNull(notice);
        assertFalse(com.meta.android.mpg.mix.user.AccountManager.getInstance().isLoggedIn());
        assertNull(result.get());
        // Outside the platform app the notice offers another account: the login panel.
        inside(notice, "btn_dlg_positive").performClick();
        assertNotNull(panelView("HistoryLoginDialogFragment", "btn_login"));
    }

    @Test
    public void aPlayerUnderTheAgeLimitIsStoppedByTheAgeLimitDialog() throws Exception {
        savedSession(account("u-12", "s-12"), "s-12", "Ann");
        server.accounts.get("u-12").put("realName", "true");
        server.accounts.get("u-12").put("age", "12");
        InitConfig.AgeLimit limit = new InitConfig.AgeLimit();
        limit.switchOn = true;
        limit.threshold = 16;
        limit.text = "This game is for players of 16 and over";
        SdkCore.getInstance().getInitConfig().ageLimit = limit;
        // The age is looked at in the real-name steps, which the real-name switch lets run.
        server.realNameLock = true;
        try {
            AtomicReference<String> result = login(game);
            assertNotNull(showing("This game is for players of 16 and over"));
            assertNotNull(game.getFragmentManager().findFragmentByTag("UserAgeLimitDialog"));
            assertNull(result.get());
        } finally {
            server.realNameLock = false;
        }
    }

    @Test
    public void tooManyAccountsOnTheDeviceAskForThePhoneBeforeTheLoginGoesOn() throws Exception {
        savedSession(account("u-13", "s-13"), "s-13", "Ann");
        server.accounts.get("u-13").put("multiAccount", "true");
        AtomicReference<String> result = login(game);
        Await.idleUntil(() -> game.getFragmentManager().findFragmentByTag("BindPhoneDialogFragment") != null);
        assertNotNull(game.getFragmentManager().findFragmentByTag("BindPhoneDialogFragment"));
        // The session stays (the login goes on once the phone is bound), but the game has no answer yet.
        assertTrue(com.meta.android.mpg.mix.user.AccountManager.getInstance().isLoggedIn());
        assertNull(result.get());
    }
}
