/*
 * Drives BindPhoneDialogFragment on a game page initialised against PlatformServer. A saved
 * session logs u-1 in and the dialog is shown from the user center. submit() fills the phone,
 * requests an SMS code, reads it from the server's code map and taps next. Assertions check the
 * dialog's texts, whether it closes, the toast, and the phone stored on the server's account. Each
 * test starts from a cleared code map and request log and ends logged out with the dialog
 * dismissed.
 */
package com.meta.android.mpg.assistant.feature.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.meta.android.mpg.mix.init.MetaSdkInitTest;
import com.meta.android.mpg.mix.limit.LoginManagerProviderTest;
import com.meta.android.mpg.mix.limit.LoginManagerProvider;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** Binding a phone to the logged-in account and changing it (the user center's entry), through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    private PlatformServer server;
    private Application app;
    private Activity game;
    private BindPhoneDialogFragment dialog;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PlatformServer.start();
        game = MetaSdkInitTest.initGame("key-h10", "4010", "Bind demo");
        // The server runs on for the whole class: no code or request of a test before.
        server.smsCodes.clear();
        server.requests.clear();
        // addAccount hands back the account's map, so the fields put here are what the server
        // later reads for u-1.
        Map<String, String> account = server.addAccount("u-1", "s-1", "Ann");
        account.put("combineToken", "t-s-1");
        account.put("account", "ann01");
    }

    @After
    public void tearDown() {
        // dialog is null when a test never showed one; dismissAllowingStateLoss avoids a
        // state-loss exception if the activity has already saved its state.
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        com.meta.android.mpg.mix.user.AccountManager.getInstance().logout();
        // Idles so the dismissal and the logout's posted work finish before the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }


    private View view(String id) {
        return dialog.getView().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String string(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /** Logs u-1 in through LoginManagerProvider from its saved session, as a game would after init. */
    private void loggedIn() throws InterruptedException {
        LoginManagerProviderTest.savedSession("u-1", "s-1", "Ann");
        // The login answer reads uuid/name, so this also checks the saved session was read back
        // for Ann.
        assertEquals("u-1/Ann", LoginManagerProviderTest.await(LoginManagerProviderTest.login(game)));
    }

    private void show(boolean isModify) throws InterruptedException {
        BindPhoneDialogFragment.show(game.getFragmentManager(), isModify, "user_center");
        // Waits for the fragment and its view, because showing a fragment commits later on the
        // main looper and view() needs getView().
        Await.idleUntil(() -> game.getFragmentManager().findFragmentByTag(BindPhoneDialogFragment.TAG) != null
                && game.getFragmentManager().findFragmentByTag(BindPhoneDialogFragment.TAG).getView() != null);
        dialog = (BindPhoneDialogFragment) game.getFragmentManager().findFragmentByTag(BindPhoneDialogFragment.TAG);
    }

    /** Enters the phone (null: the fixed one stays), asks for its code, enters it (or another), and taps next past the click throttle. */
    private void submit(String phone, String codeOf, boolean right) throws InterruptedException {
        if (phone != null) {
            ((EditText) view("et_phone_number")).setText(phone);
        }
        // Removing the old code first means the wait below only ends on a code sent for this
        // request.
        server.smsCodes.remove(codeOf);
        view("btn_get_verify_code").performClick();
        Await.idleUntil(() -> server.smsCodes.get(codeOf) != null);
        String sent = server.smsCodes.get(codeOf);
        ((EditText) view("et_verify_code")).setText(right ? sent : "000000".equals(sent) ? "111111" : "000000");
        // Passes the click throttle on both clocks: 310 ms of real time and 400 ms of looper time.
        Thread.sleep(310);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        view("tv_next").performClick();
    }

    private boolean showing() {
        return game.getFragmentManager().findFragmentByTag(BindPhoneDialogFragment.TAG) != null;
    }

    @Test
    public void aPhoneIsBoundToTheAccountWithItsSmsCode() throws Exception {
        loggedIn();
        show(false);
        assertEquals(string("mpg_bind_phone"), text("tv_title"));
        submit("13800000003", "13800000003", true);
        Await.idleUntil(() -> !showing());
        assertFalse(showing());
        assertEquals("成功绑定手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000003", server.accounts.get("u-1").get("phone"));
        assertTrue(server.requests.stream().anyMatch(r -> r.path.endsWith("combine/auth/v2/sms/phone/bind")));
    }

    @Test
    public void aWrongSmsCodeBindsNothingAndTheDialogStays() throws Exception {
        loggedIn();
        show(false);
        submit("13800000003", "13800000003", false);
        // The dialog has taken the refusal once it reports the bind's result.
        Await.idleUntil(() -> server.requests.stream().anyMatch(r -> String.valueOf(r.json.get("log")).contains("bind_phone_result")));
        assertTrue(showing());
        assertNull(server.accounts.get("u-1").get("phone"));
    }

    @Test
    public void aBoundPhoneIsChangedAfterItsOwnCodeIsChecked() throws Exception {
        // Bound on the server before login, so the account loaded at login carries the phone and
        // the dialog opens in change mode.
        server.accounts.get("u-1").put("phone", "13800000002");
        loggedIn();
        show(true);
        // First the phone bound now, fixed and masked, checked by an SMS code to it.
        assertEquals(string("mpg_modify_phone"), text("tv_title"));
        assertEquals(string("mpg_input_phone_has_bind"), text("tv_desc"));
        // Of the 11 digits, the first 3 and the last 4 stay visible.
        assertEquals("138****0002", text("et_phone_number"));
        assertFalse(view("et_phone_number").isEnabled());
        // null keeps the fixed phone; the code is looked up under the bound number.
        submit(null, "13800000002", true);
        Await.idleUntil(() -> string("mpg_input_phone_new_to_bind").equals(text("tv_desc")));
        // Then the new phone, free to enter.
        assertEquals(string("mpg_input_phone_new_to_bind"), text("tv_desc"));
        assertTrue(view("et_phone_number").isEnabled());
        submit("13900000004", "13900000004", true);
        Await.idleUntil(() -> !showing());
        assertFalse(showing());
        assertEquals("13900000004", server.accounts.get("u-1").get("phone"));
    }
}
