/*
 * Exercises the real-name flow against PlatformServer. Each test logs a player in through the
 * session store, then drives RealNameApiImpl through its dialog or through its callback-only
 * calls. It checks the answer, the server's account record, the AccountManager account and the
 * broadcasts. Dialogs are found by fragment tag and their views by resource name, and the main
 * looper is idled between steps because results and dialogs arrive as posted work. SDK state is
 * rebuilt for every test, but the server's request log carries over, so request counts are
 * compared against a snapshot.
 */
package com.meta.android.mpg.account.internal.feature.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.mix.init.MetaSdkInitTest;
import com.meta.android.mpg.mix.limit.LoginManagerProviderTest;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** 003's real-name API (RealNameApiImpl) and its dialog (realname3 RealNameDialog), logged in through the session store. */
@RunWith(RobolectricTestRunner.class)
public class RealNameApiTest {

    /** Born 1990-01-01: an adult. */
    static final String ADULT_ID = "11010119900101123X";

    private PlatformServer server;
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PlatformServer.start();
        // Outside the platform app, and the SDK one per process: each test inits it afresh.
        MetaSdkInitTest.setSandboxed(false);
        activity = MetaSdkInitTest.initGame("key-realname", "1101", "Real-name demo");
    }

    @After
    public void tearDown() throws Exception {
        // Later tests init the SDK afresh.
        MetaSdkInitTest.uninit();
    }

    /** Logs a platform account in the way the login chain leaves it: kept in the session store. */
    static String login(PlatformServer server, String uuid) {
        // Registers the account on the server and records the same uuid, session and name as
        // logged in, so server and client agree; for "u-rn-dialog" the session is "s-u-rn-dialog"
        // and the name "player u-rn-dialog".
        server.addAccount(uuid, "s-" + uuid, "player " + uuid);
        LoginManagerProviderTest.loggedIn(uuid, "s-" + uuid, "player " + uuid);
        return uuid;
    }

    static RealNameResult await(AtomicReference<RealNameResult> result) throws InterruptedException {
        return Await.result(result);
    }

    /**
     * Looks the view up by its resource name at run time, so tests can name SDK layout ids as
     * strings; the dialog's view must already exist, which shown() ensures.
     */
    static <T extends View> T view(DialogFragment dialog, String id) {
        Application app = RuntimeEnvironment.getApplication();
        return dialog.getView().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    /**
     * Counts every recorded request with exactly this path; the log is not cleared between tests,
     * so callers take a count before acting and compare the difference.
     */
    private long requests(String path) {
        return server.requests.stream().filter(r -> r.path.equals(path)).count();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap after the SDK's 300 ms guard against repeated taps of one button. */
    private static void tap(View button) throws InterruptedException {
        // Sleeps on the real clock, 20 ms beyond the guard, then idles the main looper so work
        // posted by the click runs before the test looks.
        Thread.sleep(320);
        button.performClick();
        idle();
    }

    private DialogFragment shown(String tag) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart (about 5 s), idling the looper each round; a fragment
        // only counts once its Dialog exists and is showing, and null comes back if that never
        // happens.
        for (int i = 0; i < 200; i++) {
            idle();
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                return dialog;
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void dialogSubmitsNameAndNumberAndAnswersTheVerifiedAge() throws Exception {
        login(server, "u-rn-dialog");
        AtomicReference<RealNameResult> result = new AtomicReference<>();
        // The callback lands in an AtomicReference so the test thread can read it and await it.
        RealNameApiImpl.getInstance().showRealNameDialog(activity, result::set);
        DialogFragment dialog = shown("RealNameDialogFragment");
        assertNotNull(dialog);
        // Opened by the game: a close button and no account switch.
        assertEquals(View.VISIBLE, view(dialog, "iv_dialog_close").getVisibility());
        assertEquals(View.GONE, view(dialog, "tvSwitchAccount").getVisibility());

        ((EditText) view(dialog, "etIdentifyRealName")).setText("Zhang San");
        ((EditText) view(dialog, "etIdentifyNumber")).setText(ADULT_ID);
        tap(view(dialog, "tvStartIdentifyCertification"));
        // The success notice is a second dialog; the verification is already saved on the server
        // by the time it shows.
        DialogFragment success = shown("CommonDialogFragment");
        assertNotNull(success);
        assertEquals("true", server.accounts.get("u-rn-dialog").get("realName"));
        // The game hears of it once the player closes the success notice (back key).
        assertNull(result.get());
        // Both down and up are sent, since Android's Dialog acts on the back key's up event only
        // after tracking its down event.
        success.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        success.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        RealNameResult answer = await(result);
        assertTrue(answer.isSuccess());
        assertEquals(1, answer.getData().getVerifyStatus());
        // A lower bound on the age, from the 1990 birth year in ADULT_ID, rather than an exact
        // value.
        assertTrue(answer.getData().getAge() >= 36);
        assertTrue(AccountManager.getInstance().getAccount().bindIdCard);
        // The platform app is told the real name changed.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> (app.getPackageName() + "_META_REAL_NAME_UPDATE").equals(i.getAction())));
    }

    @Test
    public void formRulesStopBeforeTheServerAndARefusalKeepsTheDialogOpen() throws Exception {
        login(server, "u-rn-rules");
        AtomicReference<RealNameResult> result = new AtomicReference<>();
        RealNameApiImpl.getInstance().showRealNameDialog(activity, result::set);
        DialogFragment dialog = shown("RealNameDialogFragment");
        EditText name = view(dialog, "etIdentifyRealName");
        EditText number = view(dialog, "etIdentifyNumber");
        View start = view(dialog, "tvStartIdentifyCertification");
        // Snapshot of saveAuth calls, so the three form errors below can be shown to send nothing.
        long before = requests("apiserv/realnameauth/front/v1/saveAuth");

        // Both fields empty: the name check fires first.
        tap(start);
        assertEquals(app.getString(id("mpg_error_name_no_input")), ShadowToast.getTextOfLatestToast());
        name.setText("Z");
        number.setText(ADULT_ID);
        tap(start);
        assertEquals(app.getString(id("mpg_error_name_too_short")), ShadowToast.getTextOfLatestToast());
        name.setText("Zhang San");
        // 14 digits, one short of the 15 the form accepts.
        number.setText("11010119900101");
        tap(start);
        assertEquals(app.getString(id("mpg_error_no_too_short")), ShadowToast.getTextOfLatestToast());
        assertEquals(before, requests("apiserv/realnameauth/front/v1/saveAuth"));

        // 15 to 18 characters pass the form; the server refuses a number without a real birth date.
        number.setText("110101199013401234");
        // 18 characters pass the form, so this reaches the server, whose refusal comes back as a
        // CommonDialogFragment with the server's message while the form stays open and the game's
        // callback stays unset.
        tap(start);
        DialogFragment failure = shown("CommonDialogFragment");
        assertNotNull(failure);
        assertEquals("invalid name or ID number", ((TextView) view(failure, "tv_dlg_message")).getText().toString());
        assertTrue(dialog.getDialog().isShowing());
        assertNull(result.get());
        assertFalse("true".equals(server.accounts.get("u-rn-rules").get("realName")));
    }

    /**
     * Resolves a string resource id by name, so expected toast texts come from the SDK's own
     * resources.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "string", app.getPackageName());
    }

    @Test
    public void insideThePlatformAppAClosedDialogNoLongerListensForItsBroadcast() throws Exception {
        // Switched after setUp's init, for this test only; the next setUp sets it back to false.
        MetaSdkInitTest.setSandboxed(true);
        login(server, "u-rn-closed");
        RealNameApiImpl.getInstance().showRealNameDialog(activity, new AtomicReference<RealNameResult>()::set);
        DialogFragment dialog = shown("RealNameDialogFragment");
        Intent notify = new Intent(app.getPackageName() + "_META_REAL_NAME_NOTIFY");
        // A receiver for the notify action exists while the dialog is open and none is left after
        // the close button, so a later broadcast can't reach a dismissed dialog.
        assertFalse(shadowOf(app).getReceiversForIntent(notify).isEmpty());
        tap(view(dialog, "iv_dialog_close"));
        assertTrue(shadowOf(app).getReceiversForIntent(notify).isEmpty());
    }

    @Test
    public void submitWithoutUiKeepsTheAgeAndQueryReadsItBackThenFromTheCache() throws Exception {
        login(server, "u-rn-api");
        AtomicReference<RealNameResult> verified = new AtomicReference<>();
        // Born 2012-06-01: a minor.
        RealNameApiImpl.getInstance().verifyRealName("Li Si", "110101201206011234", verified::set);
        RealNameResult answer = await(verified);
        assertTrue(answer.isSuccess());
        // Period.getYears counts only whole years, matching an age that turns over on the June 1
        // birthday.
        int age = java.time.Period.between(java.time.LocalDate.of(2012, 6, 1), java.time.LocalDate.now()).getYears();
        assertEquals(age, answer.getData().getAge());
        assertEquals(age, AccountManager.getInstance().getAccount().age);

        AtomicReference<RealNameResult> queried = new AtomicReference<>();
        long before = requests("apiserv/realnameauth/front/v1/detail");
        // false bypasses the cache, so exactly one detail request is added.
        RealNameApiImpl.getInstance().queryRealName(false, queried::set);
        assertEquals(age, await(queried).getData().getAge());
        assertEquals(1, queried.get().getData().getVerifyStatus());
        assertEquals(before + 1, requests("apiserv/realnameauth/front/v1/detail"));

        AtomicReference<RealNameResult> cached = new AtomicReference<>();
        // true answers from the cache: the detail count stays at before + 1.
        RealNameApiImpl.getInstance().queryRealName(true, cached::set);
        assertEquals(age, await(cached).getData().getAge());
        assertEquals(before + 1, requests("apiserv/realnameauth/front/v1/detail"));
    }

    @Test
    public void withoutLoginTheApiAnswers11() throws Exception {
        AccountManager.getInstance().logout();
        AtomicReference<RealNameResult> result = new AtomicReference<>();
        // With nobody logged in the answer arrives synchronously, so result is read without
        // waiting; both calls give code 11, and the dialog is never added.
        RealNameApiImpl.getInstance().verifyRealName("Li Si", ADULT_ID, result::set);
        assertEquals(11, result.get().getReturnCode());
        RealNameApiImpl.getInstance().showRealNameDialog(activity, result::set);
        assertEquals(11, result.get().getReturnCode());
        assertNull(activity.getFragmentManager().findFragmentByTag("RealNameDialogFragment"));
    }

    @Test
    public void platformAppsBroadcastOfThisAccountsAgeMarksItVerified() throws Exception {
        String uuid = login(server, "u-rn-host");
        AtomicReference<String> heard = new AtomicReference<>();
        // Registered directly, so this test needs no dialog; the listener records uid and age as
        // one string.
        RealNameReceiver.register(app, (uid, age) -> heard.set(uid + " " + age));
        String action = app.getPackageName() + "_META_REAL_NAME_NOTIFY";
        // Another account's answer is not this player's.
        app.sendBroadcast(new Intent(action).putExtra("uid", "someone-else").putExtra("age", 30));
        idle();
        assertNull(heard.get());
        // isAdult stays false: the other uid's age of 30 was not taken for this account.
        assertFalse(AccountManager.getInstance().isAdult());
        app.sendBroadcast(new Intent(action).putExtra("uid", uuid).putExtra("age", 16));
        idle();
        assertEquals(uuid + " 16", heard.get());
        assertTrue(AccountManager.getInstance().getAccount().bindIdCard);
        assertEquals(16, AccountManager.getInstance().getAccount().age);
    }
}
