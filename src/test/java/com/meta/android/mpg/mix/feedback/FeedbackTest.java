/*
 * Registers game 2003, logs in, and opens FeedbackDialogFragment on a game activity; tests fill
 * its two fields and tap submit. PlatformServer keeps every submitted feedback map, so comparing
 * its size before and after shows whether anything was sent. A failed rule answers with a toast on
 * the main thread. A valid form is posted and awaited, a CommonDialogFragment thanks the player,
 * and the form's fragment is removed.
 */
package com.meta.android.mpg.mix.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;
import com.meta.android.mpg.mix.floatingball.FloatBallMenuTest;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The feedback form: its length rules, and a valid form sent to the server with a thank-you dialog. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private PlatformServer server;
    private ActivityController<Activity> gameController;
    private Activity game;
    private View form;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        server.addGame("key-fb", "2003", "Feedback Game");
        FloatBallMenuTest.initAndLogin("key-fb", "u-fb", "Writer");
        gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
        FeedbackDialogFragment dialog = FeedbackDialogFragment.newInstance("其他");
        dialog.show(game.getFragmentManager(), "feedback");
        // show commits a fragment transaction that is not done when it returns, so the test waits
        // for the fragment's view before reading the form.
        assertTrue(Await.until(() -> dialog.getView() != null));
        form = dialog.getView();
    }

    @After
    public void tearDown() throws Exception {
        // Takes the activity down first, then undoes the SDK login and init made in setUp.
        gameController.pause().stop().destroy();
        FloatBallMenuTest.logoutAndUninit();
    }

    /** Runs what the tap posted to the main looper (the form's rules answer at once, on the main thread). */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    /** Fills the form and taps submit (after the click throttle's window); returns the toast shown. */
    private String submit(String content, String contact) throws InterruptedException {
        ((EditText) form.findViewById(id("et_content"))).setText(content);
        ((EditText) form.findViewById(id("et_contact"))).setText(contact);
        // Clearing toasts first means the returned text comes from this tap alone; null means no
        // toast was shown.
        ShadowToast.reset();
        Thread.sleep(320);
        form.findViewById(id("btn_submit")).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void formRulesStopTheSubmitInOrder() throws Exception {
        int before = server.feedback.size();
        // Each case breaks one rule, in the order the form checks them: empty description,
        // description under ten characters (nine here, ten passes), empty contact, then a contact
        // too short to be a QQ or phone number.
        assertEquals("请输入您要反馈的问题描述", submit("", "12345"));
        assertEquals("问题描述不能少于10个字", submit("123456789", "12345"));
        assertEquals("请输入您的联系方式", submit("1234567890", ""));
        assertEquals("请输入正确的QQ或者手机号码", submit("1234567890", "1234"));
        // Runs anything still posted, so a late request would be counted before the sizes are
        // compared.
        idle();
        assertEquals(before, server.feedback.size());
    }

    @Test
    public void validFormReachesTheServerAndThanksThePlayer() throws Exception {
        int before = server.feedback.size();
        submit("the game stops at level 3", "13800000000");
        assertTrue(Await.until(() -> server.feedback.size() > before));
        assertEquals("the game stops at level 3", server.feedback.get(before).get("problemDes"));
        // The gameId is the one registered for key-fb; the form itself does not hold it.
        assertEquals("2003", server.feedback.get(before).get("gameId"));
        assertTrue(Await.until(() -> game.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CommonDialogFragment)));
        // Once the thank-you dialog shows, the feedback fragment is no longer in the manager.
        assertTrue(game.getFragmentManager().findFragmentByTag("feedback") == null);
    }
}
