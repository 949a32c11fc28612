/*
 * Checks how PayErrorHandler.handleError reacts to two pay error codes, on an SDK initialised
 * afresh for each test against the stub server. Code 22300 shows a prompt whose button opens the
 * closable real-name form for pay. Code 12001 opens a confirmation form: a name and ID that don't
 * match the account on file give an error dialog that can send the player back, and a matching
 * pair gives the success message. Dialogs are found by tag on the game's fragment manager, polling
 * until one is showing, and each button is tapped only after the SDK's tap guard.
 */
package com.meta.android.mpg.mix.order3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meta.android.mpg.mix.init.MetaSdkInitTest;
import com.meta.android.mpg.mix.limit.LoginManagerProviderTest;
import com.meta.android.mpg.mix.realname2.RealNameDialogFragment;
import com.meta.android.mpg.mix.realname3.RealNameDialog;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The pay side's real-name answers (PayErrorHandler, as the pay panel and the web pay callbacks call it). */
@RunWith(RobolectricTestRunner.class)
public class PayRealNameCheckTest {

    private PlatformServer server;
    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PlatformServer.start();
        // Outside the platform app, and the SDK one per process: each test inits it afresh.
        MetaSdkInitTest.setSandboxed(false);
        // initGame returns the game activity the SDK is initialised on, and every dialog in these
        // tests is looked up on its fragment manager.
        game = MetaSdkInitTest.initGame("key-h5-pay", "5021", "Pay demo");
    }

    @After
    public void tearDown() throws Exception {
        // Later tests init the SDK afresh.
        MetaSdkInitTest.uninit();
    }

    /** A logged-in player (kept in the session store) whose real name the platform has on file. */
    private void verifiedPlayer(String uuid) {
        // Adds the account on the stub server with the real-name fields kept on file, then marks
        // the same uuid and "s-" token as logged in on the client.
        Map<String, String> account = server.addAccount(uuid, "s-" + uuid, null);
        account.put("realName", "true");
        account.put("age", "30");
        account.put("name", "Zhao Liu");
        account.put("cardNo", "11010119950101123X");
        LoginManagerProviderTest.loggedIn(uuid, "s-" + uuid, "Zhao");
    }

    /**
     * Up to 200 rounds of idling the main looper and sleeping 25 ms, which gives a dialog about
     * five seconds of wall time to appear; only a fragment of the given type whose dialog is
     * showing is returned, otherwise null.
     */
    private <T extends DialogFragment> T shown(String tag, Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment f = game.getFragmentManager().findFragmentByTag(tag);
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
            Thread.sleep(25);
        }
        return null;
    }

    private <T extends View> T view(DialogFragment dialog, String id) {
        // Resolves the id by name in the application package and searches the dialog's view; a
        // name that isn't found gives id 0.
        return dialog.getView().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    /** A tap after the SDK's 300 ms guard against repeated taps. */
    private static void tap(View button) throws InterruptedException {
        Thread.sleep(320);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void code22300AsksForARealNameAndOpensTheRealNameDialogForPay() throws Exception {
        PayErrorHandler.handleError(game, 22300, "Verify your real name before paying");
        DialogFragment prompt = shown("CommonDialogFragment", DialogFragment.class);
        assertEquals("Verify your real name before paying", ((TextView) view(prompt, "tv_dlg_message")).getText().toString());
        // With the negative button gone, the prompt offers only its positive action.
        assertEquals(View.GONE, view(prompt, "btn_dlg_negative").getVisibility());
        tap(view(prompt, "btn_dlg_positive"));
        RealNameDialog form = shown("RealNameDialogFragment", RealNameDialog.class);
        assertNotNull(form);
        // Opened for pay: it can be closed, and it says why pay needs the real name.
        assertEquals(View.VISIBLE, view(form, "iv_dialog_close").getVisibility());
        // The description is compared with the app's own string resource, looked up by name, so
        // the check follows whatever that resource holds.
        assertEquals(app.getString(app.getResources().getIdentifier("mpg_pay_real_name_warn", "string", app.getPackageName())),
                ((TextView) view(form, "tv_desc")).getText().toString());
    }

    @Test
    public void code12001AsksToConfirmTheFiledRealNameUntilItMatches() throws Exception {
        verifiedPlayer("u-pay-12001");
        PayErrorHandler.handleError(game, 12001, "Please confirm your real name");
        RealNameDialogFragment tips = shown("RechargeLimitTipsDialogFragment", RealNameDialogFragment.class);
        assertNotNull(tips);
        assertEquals("Please confirm your real name", ((TextView) view(tips, "tv_desc")).getText().toString());
        EditText number = view(tips, "etIdentifyNumber");
        ((EditText) view(tips, "etIdentifyRealName")).setText("Zhao Liu");
        // This number differs from the one filed for the player only in its last character, so the
        // server reports a mismatch.
        number.setText("110101199501011234");
        tap(view(tips, "tvStartIdentifyCertification"));
        DialogFragment error = shown("CommonDialogFragment", DialogFragment.class);
        assertEquals("the name and ID number do not match the account",
                ((TextView) view(error, "tv_dlg_message")).getText().toString());
        // The form is hidden, not removed, while the error dialog shows, so the same fragment and
        // its EditTexts are used again after the retry tap.
        assertFalse(tips.getDialog().isShowing());
        // "重新认证" brings the form back with what was typed.
        tap(view(error, "btn_dlg_positive"));
        assertTrue(tips.getDialog().isShowing());
        number.setText("11010119950101123X");
        tap(view(tips, "tvStartIdentifyCertification"));
        DialogFragment done = null;
        // shown returns the first showing CommonDialogFragment, which may still be the error
        // dialog, so the loop keeps asking until a different instance appears, for up to 200
        // rounds.
        for (int i = 0; i < 200 && done == null; i++) {
            DialogFragment d = shown("CommonDialogFragment", DialogFragment.class);
            if (d != null && d != error) {
                done = d;
            }
        }
        assertEquals(app.getString(app.getResources().getIdentifier("mpg_verify_success", "string", app.getPackageName())),
                ((TextView) view(done, "tv_dlg_message")).getText().toString());
    }
}
