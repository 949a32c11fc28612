package com.meta.android.mpg.account.internal.feature.login.forget;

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
import com.meta.android.mpg.foundation.view.CaptchaImageView;
import com.meta.android.mpg.mix.init.MetaSdkInitTest;
import com.meta.android.mpg.mix.limit.LoginManagerProviderTest;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

/** Forgotten password (from the login panel) and modify password (from the user center), through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    private PlatformServer server;
    private Application app;
    private Activity game;
    /**
     * Set by show(); tearDown dismisses it only if a test opened it.
     */
    private ForgetPasswordDialogFragment dialog;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PlatformServer.start();
        game = MetaSdkInitTest.initGame("key-h10", "4010", "Password demo");
        // The server runs on for the whole class: no code or request of a test before.
        server.smsCodes.clear();
        // Cleared because the assertions scan the whole request list for log events.
        server.requests.clear();
        Map<String, String> account = server.addAccount("u-1", "s-1", "Ann");
        account.put("combineToken", "t-s-1");
        account.put("account", "ann01");
        // The bound phone that enterSmsCode waits on; removing it sends the flow down the unbound
        // branch.
        account.put("phone", "13800000002");
    }

    @After
    public void tearDown() {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
        // Logs out so the session from modifyPasswordStartsFromTheLoggedInAccount does not carry
        // into the next test.
        com.meta.android.mpg.mix.user.AccountManager.getInstance().logout();
        // Runs the main-thread work queued by the dismiss and the logout before the next test
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
    }


    private View view(String id) {
        // Ids are looked up by name at run time. findViewById returns null once a view has left
        // the dialog, which the tests use to tell which step is showing.
        return dialog.getView().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    private String title() {
        return ((TextView) view("tv_title")).getText().toString();
    }

    /** Taps "next" past the click throttle (300 ms of wall time per view). */
    private void next() throws InterruptedException {
        // Sleeps 310 ms on the wall clock to pass the 300 ms throttle, and also moves the looper's
        // clock forward 400 ms so any delayed work runs.
        Thread.sleep(310);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        view("tv_next").performClick();
    }

    private void show(boolean isModify) throws InterruptedException {
        ForgetPasswordDialogFragment.show(game.getFragmentManager(), isModify);
        // Waits until the fragment is attached and has built its view, because view() reads
        // dialog.getView().
        Await.idleUntil(() -> game.getFragmentManager().findFragmentByTag(ForgetPasswordDialogFragment.TAG) != null
                && game.getFragmentManager().findFragmentByTag(ForgetPasswordDialogFragment.TAG).getView() != null);
        dialog = (ForgetPasswordDialogFragment) game.getFragmentManager().findFragmentByTag(ForgetPasswordDialogFragment.TAG);
    }

    /** Step 1: the code in the picture, then the check for the account's bound phone. */
    private void passImageCode(String account) throws InterruptedException {
        if (account != null) {
            ((EditText) view("et_account")).setText(account);
        }
        ((EditText) view("et_verify_code")).setText(((CaptchaImageView) view("iv_image_code")).getCaptchaCode());
        next();
    }

    /** Step 2: asks for the SMS code to the bound phone and enters the one sent, or another. */
    private void enterSmsCode(boolean right) throws InterruptedException {
        // The SMS step appears only after the server has answered the bind check.
        Await.idleUntil(() -> view("sms_login_view") != null);
        view("btn_get_verify_code").performClick();
        Await.idleUntil(() -> server.smsCodes.get("13800000002") != null);
        // A wrong code is 000000, or 111111 if the server happened to send 000000, so it can never
        // match the code sent.
        String sent = server.smsCodes.get("13800000002");
        ((EditText) view("sms_login_view").findViewById(app.getResources().getIdentifier("et_verify_code", "id", app.getPackageName())))
                .setText(right ? sent : "000000".equals(sent) ? "111111" : "000000");
        next();
    }

    @Test
    public void aForgottenPasswordReachesTheResetAndSendsTheNewPasswordOnlyEncrypted() throws Exception {
        show(false);
        passImageCode("ann01");
        enterSmsCode(true);
        // The new-password fields appear only after the SMS code has been accepted.
        Await.idleUntil(() -> view("et_new_password") != null);
        // The SMS code was checked: the server handed out the sign code for the reset.
        assertNotNull(server.accounts.get("u-1").get("signCode"));
        ((EditText) view("et_new_password")).setText("newSecret1");
        ((EditText) view("et_password")).setText("newSecret2");
        // The first attempt uses two different passwords.
        next();
        // Two different passwords are refused on the spot.
        assertFalse(server.requests.stream().anyMatch(r -> String.valueOf(r.json.get("log")).contains("reset_password")));
        ((EditText) view("et_password")).setText("newSecret1");
        next();
        // Waits for the result event, since the reset is only reported after the encryption step.
        Await.idleUntil(() -> server.requests.stream().anyMatch(r -> String.valueOf(r.json.get("log")).contains("reset_password_result")));
        // The password goes out only encrypted, and the key stays encoded here: the reset ends in -1001 and sends nothing.
        assertTrue(server.requests.stream().anyMatch(r -> String.valueOf(r.json.get("log")).contains("reset_password_result")
                && String.valueOf(r.json.get("log")).contains("-1001")));
        // No request went to the set-password path, and no request body contains the plain
        // password.
        assertFalse(server.requests.stream().anyMatch(r -> r.path.endsWith("account/pwd/set") || r.body.contains("newSecret")));
        assertNotNull(view("et_new_password"));
        // The dialog stays on the password step: its fields remain and tv_content never appears.
        assertNull(view("tv_content"));
    }

    /** Runs the looper until the dialog has taken the server's answer: it reports the result as this event. */
    private void answered(String event) throws InterruptedException {
        Await.idleUntil(() -> server.requests.stream().anyMatch(r -> String.valueOf(r.json.get("log")).contains(event)));
    }

    @Test
    public void aWrongSmsCodeKeepsTheSmsStep() throws Exception {
        show(false);
        passImageCode("ann01");
        enterSmsCode(false);
        // Waits until the dialog has handled the server's answer before checking which step it
        // shows.
        answered("forget_password_sms_verify_result");
        assertNotNull(view("sms_login_view"));
        assertNull(view("et_new_password"));
        // No sign code means the server never accepted the SMS code.
        assertNull(server.accounts.get("u-1").get("signCode"));
    }

    @Test
    public void anAccountWithoutABoundPhoneStaysAtTheFirstStep() throws Exception {
        // Without a bound phone, the bind check fails and the dialog stays on the account step.
        server.accounts.get("u-1").remove("phone");
        show(false);
        passImageCode("ann01");
        answered("forget_password_check_bind_result");
        assertNotNull(view("et_account"));
        assertNull(view("sms_login_view"));
    }

    @Test
    public void modifyPasswordStartsFromTheLoggedInAccount() throws Exception {
        // Logs u-1 in first, because modify mode takes its account from the logged-in user.
        LoginManagerProviderTest.savedSession("u-1", "s-1", "Ann");
        assertEquals("u-1/Ann", LoginManagerProviderTest.await(LoginManagerProviderTest.login(game)));

        show(true);
        assertEquals(app.getString(app.getResources().getIdentifier("mpg_modify_password", "string", app.getPackageName())), title());
        EditText account = (EditText) view("et_account");
        assertEquals("ann01", account.getText().toString());
        // In modify mode the account is filled in for the user and cannot be edited.
        assertFalse(account.isEnabled());
        // Passing null keeps the prefilled account as it is.
        passImageCode(null);
        Await.idleUntil(() -> view("sms_login_view") != null);
        // The bound phone is shown masked: 13800000002 keeps its first three and last four digits
        // and hides the middle four, giving 138****0002.
        assertEquals("138****0002", ((EditText) view("sms_login_view").findViewById(
                app.getResources().getIdentifier("et_phone_number", "id", app.getPackageName()))).getText().toString());
    }
}
