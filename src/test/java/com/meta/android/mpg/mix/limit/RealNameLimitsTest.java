/*
 * Robolectric tests that run the SDK's login against a stub platform server with its real-name
 * lock on, and check which dialog then shows over the game activity. Most tests register a game,
 * init the SDK, add an account with its age, play time left and limit text plus a saved session,
 * and start a login whose callback fills an AtomicReference. Helpers then run the main looper and
 * its clock until that answer comes or a matching dialog is showing. The lock is cleared and the
 * SDK uninitialised after each test, so every test inits afresh.
 */
package com.meta.android.mpg.mix.limit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.internal.feature.realname.PlayTimeManager;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.mix.account.UserAgeLimitDialog;
import com.meta.android.mpg.mix.realname3.RealNameDialog;
import com.meta.android.mpg.mix.realname3.RealNameLimitDialog;
import com.meta.android.mpg.stubs.PlatformServer;
import com.meta.android.mpg.mix.init.MetaSdkInitTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Real name and minors' limits in 003's login chain (RealNameGuard, RealNameStep) with the platform's real-name
 * switch on: the real-name dialog, the play-time countdown and its limit dialog, the game's age limit.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameLimitsTest {

    private PlatformServer server;
    private Application app;
    private Activity game;
    /**
     * The game's config as the server holds it; the age-limit test edits it before calling init().
     */
    private Map<String, Object> config;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PlatformServer.start();
        // Stays on for every test here and is turned off again in tearDown so later test classes
        // see the switch off.
        server.realNameLock = true;
        // Outside the platform app, so logins take the session that player() saves rather than the
        // platform app's user.
        MetaSdkInitTest.setSandboxed(false);
        MetaSdkInitTest.reset();
        // The key given here is the one init() passes to the SDK.
        config = server.addGame("key-h5-limits", "5011", "Limits demo");
    }

    @After
    public void tearDown() throws Exception {
        server.realNameLock = false;
        // Later tests init the SDK afresh.
        MetaSdkInitTest.uninit();
    }

    private void init() throws InterruptedException {
        assertEquals("success", await(MetaSdkInitTest.init("key-h5-limits")));
        // Opened after init, so the SDK tracks it as the current activity.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A platform account (verified with the age given, or not when null) whose session the SDK has kept. */
    private void player(String uuid, Integer age, long playTimeLeft, String limitText) {
        // The session "s-" + uuid matches the one saved below, and the combine token is "t-" +
        // that session.
        Map<String, String> account = server.addAccount(uuid, "s-" + uuid, "Kid");
        // A null age leaves the account unverified, which is what makes the login open the
        // real-name form.
        if (age != null) {
            account.put("realName", "true");
            account.put("age", String.valueOf(age));
        }
        // 3000 in the first test runs out within the 3 seconds of clock that test then advances.
        account.put("playTimeLeft", String.valueOf(playTimeLeft));
        account.put("limitText", limitText);
        account.put("combineToken", "t-s-" + uuid);
        LoginManagerProviderTest.savedSession(uuid, "s-" + uuid, "Kid");
    }

    /**
     * The answer stays null until a callback runs, so tests can assert that a login is still held
     * by a dialog.
     */
    private AtomicReference<String> login() {
        AtomicReference<String> result = new AtomicReference<>();
        LoginManagerProvider.getAccountManager().login(game, new LoginResultCallback() {
            @Override
            public void loginSuccess(UserInfo user) {
                // E.g. "u-kid-1/Kid" on success, or "19 need real name" when the login fails.
                result.set(user.uid + "/" + user.userName);
            }

            @Override
            public void loginFail(int code, String message) {
                result.set(code + " " + message);
            }
        });
        return result;
    }

    /** Runs the main looper and its clock (the login is debounced) until the answer has come. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        Await.idleUntil(() -> result.get() != null);
        return result.get();
    }

    /** The dialog of the given class once it shows over the game. */
    private <T extends DialogFragment> T dialog(Class<T> type) throws InterruptedException {
        // Up to 200 rounds of 100 ms of looper clock plus a short real sleep; null if the dialog
        // never shows, so the asserts fail rather than hang.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (String tag : new String[]{"RealNameDialogFragment", "UserAgeLimitDialog", "CommonDialogFragment"}) {
                Fragment f = game.getFragmentManager().findFragmentByTag(tag);
                // isInstance is false for a missing fragment, and a fragment counts only once its
                // dialog is actually showing.
                if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                    return type.cast(f);
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    private <T extends View> T view(DialogFragment dialog, String id) {
        // Ids are looked up by name; an unknown name gives 0, so the lookup finds no view.
        return dialog.getView().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    @Test
    public void aMinorsPlayTimeCountsDownAfterLoginAndEndsInTheLimitDialog() throws Exception {
        init();
        player("u-kid-1", 15, 3000, null);
        assertEquals("u-kid-1/Kid", await(login()));
        // Logging in a verified minor syncs the play time with the server.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.endsWith("combine/player/v1/playtime/sync")));
        // A verified player gets no real-name form.
        assertNull(game.getFragmentManager().findFragmentByTag("RealNameDialogFragment"));
        // Moves the clock past the 3000 left, so the countdown ends and the limit dialog opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RealNameLimitDialog limit = dialog(RealNameLimitDialog.class);
        assertNotNull(limit);
        // No text from the server: the built-in notice of the hours minors may play.
        assertTrue(((TextView) view(limit, "tv_content")).getText().length() > 0);
    }

    @Test
    public void noTimeLeftShowsTheServersLimitTextAtLoginAndQuitEndsTheLogin() throws Exception {
        init();
        player("u-kid-2", 12, 0, "Come back at 20:00");
        AtomicReference<String> result = login();
        RealNameLimitDialog limit = dialog(RealNameLimitDialog.class);
        assertNotNull(limit);
        assertEquals("Come back at 20:00", ((TextView) view(limit, "tv_content")).getText().toString());
        // The login waits behind the limit dialog until the player acts on it.
        assertNull(result.get());
        view(limit, "tv_quit_game").performClick();
        // Quitting from the dialog fails the login with the real-name code.
        assertEquals("19 need real name", await(result));
    }

    @Test
    public void anUnverifiedPlayerLogsInOnlyAfterTheRealNameDialog() throws Exception {
        init();
        player("u-new-3", null, 0, null);
        AtomicReference<String> result = login();
        RealNameDialog form = dialog(RealNameDialog.class);
        assertNotNull(form);
        // From login there is no way to close it: verify or switch account.
        assertEquals(View.GONE, view(form, "iv_dialog_close").getVisibility());
        ((EditText) view(form, "etIdentifyRealName")).setText("Wang Wu");
        ((EditText) view(form, "etIdentifyNumber")).setText("11010119900101123X");
        // Submits the name and id number to the stub server.
        view(form, "tvStartIdentifyCertification").performClick();
        DialogFragment success = dialog(com.meta.android.mpg.mix.dialog2.CommonDialogFragment.class);
        assertNotNull(success);
        // The success dialog still holds the login back.
        assertNull(result.get());
        // A back press, down then up, dismisses the success dialog and lets the login go on.
        success.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        success.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Verified as an adult, the status query now lets the login through.
        assertEquals("u-new-3/Kid", await(result));
    }

    @Test
    public void aPlayerUnderTheGamesAgeLimitGetsTheAgeLimitDialog() throws Exception {
        Map<String, Object> ageLimit = new LinkedHashMap<>();
        ageLimit.put("switchOn", true);
        ageLimit.put("threshold", 16);
        ageLimit.put("text", "This game is for players of 16 and over");
        // Must be set before init() so the game's config carries the age limit.
        config.put("ageLimit", ageLimit);
        init();
        // Age 15 is under the threshold of 16, and the hour of play time left keeps the play-time
        // limit from being what shows.
        player("u-kid-4", 15, 3600000, null);
        AtomicReference<String> result = login();
        UserAgeLimitDialog limit = dialog(UserAgeLimitDialog.class);
        assertNotNull(limit);
        assertEquals("This game is for players of 16 and over",
                ((TextView) view(limit, "tv_account_user_locked_content")).getText().toString());
        // The age-limit dialog holds the login; no answer comes while it is up.
        assertNull(result.get());
    }

    @Test
    public void insideThePlatformAppTheLimitDialogStopsListeningOnceItsPageIsGone() throws Exception {
        init();
        // Set after init, so only the dialog's behaviour inside the platform app changes.
        MetaSdkInitTest.setSandboxed(true);
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        RealNameLimitDialog.show(page.get().getFragmentManager(), "limit", null);
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast action is the package name plus this suffix.
        Intent notify = new Intent(app.getPackageName() + "_META_REAL_NAME_NOTIFY");
        // While its page is alive, the dialog has a receiver registered for that broadcast.
        assertFalse(shadowOf(app).getReceiversForIntent(notify).isEmpty());
        page.pause().stop().destroy();
        // Destroying the page takes the receiver away with it.
        assertTrue(shadowOf(app).getReceiversForIntent(notify).isEmpty());
    }

    @Test
    public void timeRunningOutInTheBackgroundShowsTheLimitDialogOnReturn() throws Exception {
        init();
        // A 2000 countdown, which the 3 seconds below outlast while the game is in the background.
        PlayTimeManager.getInstance().startCountdown(2000, null);
        PlayTimeManager.getInstance().onBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Nothing shows under that tag while the game is in the background, even though the time
        // has run out.
        assertNull(game.getFragmentManager().findFragmentByTag("RealNameDialogFragment"));
        PlayTimeManager.getInstance().onForeground();
        // Coming back to the foreground opens the limit dialog for the time that ran out.
        assertNotNull(dialog(RealNameLimitDialog.class));
    }
}
