/*
 * Robolectric tests that drive MetaApi's real-name query, its direct submit, the real-name screen
 * and the real-name step of login against the PlatformServer from setUp, using a plain activity as
 * the game page. SDK callbacks land in AtomicReference holders. waitFor idles the main looper
 * until a holder or some other lookup answers, and next turns the next intent a page started into
 * a created, resumed activity whose views the test can tap. submitForm and confirmSuccess take the
 * form through its confirm and success dialogs, which are found among the activity's fragments.
 * The server's accounts, real names and lock flag, the HostApp user fields and the UserInfoStore
 * singleton outlive a test, so tearDown resets them.
 */
package com.meta.android.mpg.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.internal.ui.activity.MgsWebActivity;
import com.meta.android.mpg.account.internal.ui.dialog.MgsDialogActivity;
import com.meta.android.mpg.account.internal.ui.realname.RealNameActivity;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.core.account.user.UserInfoStore;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/** MetaApi's real-name calls outside the platform app (query, submit, the real-name screen and its dialogs) and the real-name step of the login. */
@RunWith(RobolectricTestRunner.class)
public class MetaApiRealNameTest {

    /**
     * Obtained from PlatformServer.start in each setUp; its accounts, realNames and realNameLock
     * decide what the SDK's requests see.
     */
    private PlatformServer server;
    private Application app;
    /**
     * The game page every test uses; next reads the intents it starts, and one test pauses and
     * resumes it through this controller.
     */
    private ActivityController<Activity> gameController;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PlatformServer.start();
        GamePage.enterPlatformApp(app, false);
        server.addGame("key-realname-7", "7001", "Real-name demo");
        // Init must succeed for the key just added, otherwise every test below would run against
        // an SDK that is not initialised.
        assertEquals("success", MetaApiInitTest.init("key-realname-7"));
        // setup() creates, starts and resumes the activity, so the SDK's screens are started from
        // a page in the foreground.
        gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
    }

    @After
    public void tearDown() {
        // The welcome popup after a login leaves its page after 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Each of these fields outlives a test; a leftover realNameLock or real-name record would
        // change the next test's login and query answers.
        server.accounts.clear();
        server.realNames.clear();
        server.realNameLock = false;
        HostApp.userUuid = null;
        HostApp.userSession = null;
        HostApp.userName = null;
        HostApp.userIcon = null;
        UserInfoStore.getInstance().setUserInfo(null, null, null, null);
    }

    /** A player logged in to the game with a platform account; a visitor if {@code visitor}. */
    private void loggedIn(String uuid, boolean visitor) {
        // Session "s-" + uuid and name "name " + uuid are what later assertions expect, e.g. "u-77
        // name u-77" from the login callback.
        Map<String, String> account = server.addAccount(uuid, "s-" + uuid, "name " + uuid);
        account.put("userIcon", "icon " + uuid);
        account.put("visitor", String.valueOf(visitor));
        // The same identity goes into UserInfoStore, so the SDK sees a player already logged in as
        // this uuid without a login round trip.
        UserInfoStore.getInstance().setUserInfo(uuid, "s-" + uuid, "name " + uuid, "icon " + uuid);
    }

    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // Asked once a turn until it answers: an answer may be taken as it is read (the next started activity).
        AtomicReference<T> v = new AtomicReference<>();
        Await.idleUntil(() -> {
            if (v.get() == null) {
                v.set(value.get());
            }
            return v.get() != null;
        });
        return v.get();
    }

    private static RealNameAuthenticationCallback into(AtomicReference<RealNameResult> result) {
        // A method reference to set, so the SDK's answer is stored as given and
        // waitFor(result::get) sees it as soon as it arrives.
        return result::set;
    }

    private static String state(RealNameResult result) {
        // Condenses a result to "returnCode verifyStatus", with "-" when there is no auth info; a
        // verified answer reads "200 1" and an unverified one "200 0".
        return result.getReturnCode() + " " + (result.getAuthInfo() == null ? "-" : result.getAuthInfo().getVerifyStatus());
    }

    /** The activity {@code from} started next, created and resumed; asserts its class. */
    private static <A extends Activity> A next(Activity from, Class<A> type) throws InterruptedException {
        // The shadow hands out each started intent only once, so the lookup goes through waitFor,
        // which keeps the first intent it gets.
        Intent intent = waitFor(() -> shadowOf(from).getNextStartedActivity());
        assertNotNull(intent);
        // Fails here if the SDK started some other screen, before any activity of the wrong class
        // is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent so that its extras reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View click(Activity activity, String id) {
        // If the activity has no such view, findViewById returns null and the click throws a
        // NullPointerException.
        View view = activity.findViewById(ResourceUtils.getId(activity, id));
        view.performClick();
        return view;
    }

    /** The view {@code id} in the dialog fragment the activity shows last. */
    private static View inDialog(Activity activity, String id) throws InterruptedException {
        // Polls because a dialog fragment and its view may not exist yet at the moment the caller
        // asks.
        return waitFor(() -> inDialogNow(activity, id));
    }

    private static View inDialogNow(Activity activity, String id) {
        View found = null;
        // Scans every fragment and keeps the last added one that holds the id, so when two dialogs
        // share an id the one listed last wins.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // A fragment whose view is not created yet is skipped, as is one without the id.
            View v = f.getView() == null ? null : f.getView().findViewById(ResourceUtils.getId(activity, id));
            found = v != null && f.isAdded() ? v : found;
        }
        return found;
    }

    /** Fills the real-name form and sends it through its confirm dialog. */
    private static void submitForm(RealNameActivity form, String name, String number) throws InterruptedException {
        ((EditText) form.findViewById(ResourceUtils.getId(form, "etIdentifyRealName"))).setText(name);
        ((EditText) form.findViewById(ResourceUtils.getId(form, "etIdentifyNumber"))).setText(number);
        // On a valid form this opens the confirm dialog; checking for its cancel button tells it
        // apart from the success dialog, which has none.
        click(form, "tvStartIdentifyCertification");
        assertNotNull(inDialog(form, "tvRealNameCancel"));
        inDialog(form, "tvRealNameConfirm").performClick();
    }

    /** Confirms the success dialog that follows a filed real name. */
    private static void confirmSuccess(RealNameActivity form) throws InterruptedException {
        // Waits until no dialog shows a cancel button but one shows confirm: that is the success
        // dialog, after the confirm dialog has gone.
        waitFor(() -> inDialogNow(form, "tvRealNameCancel") == null ? inDialogNow(form, "tvRealNameConfirm") : null).performClick();
    }

    /**
     * The first query finds no record for u-71 and answers verify status 0; an empty map under the
     * uuid in realNames is enough for the server to count the player as verified.
     */
    @Test
    public void queryAnswersTheServersStateAndTheCachedAnswerWhenAsked() throws Exception {
        loggedIn("u-71", false);
        AtomicReference<RealNameResult> first = new AtomicReference<>();
        MetaApi.registerRealNameCall(false, into(first));
        assertEquals("200 0", state(waitFor(first::get)));

        server.realNames.put("u-71", new LinkedHashMap<>());
        AtomicReference<RealNameResult> cached = new AtomicReference<>();
        // With true the SDK answers from its cache and calls back inside the call, so cached is
        // read without waiting and still shows the earlier 0.
        MetaApi.registerRealNameCall(true, into(cached));
        assertEquals("200 0", state(cached.get()));
        AtomicReference<RealNameResult> fresh = new AtomicReference<>();
        // With false the SDK asks the server again, which now reports 1.
        MetaApi.registerRealNameCall(false, into(fresh));
        assertEquals("200 1", state(waitFor(fresh::get)));
    }

    @Test
    public void submitFilesTheNameWithTheServer() throws Exception {
        loggedIn("u-72", false);
        AtomicReference<RealNameResult> result = new AtomicReference<>();
        // Files the name and number directly, with no screen; the server keeps them per uuid under
        // cardNo and realName.
        MetaApi.realNameAuth("Zhang San", "110101199003071234", into(result));

        assertEquals("200 1", state(waitFor(result::get)));
        assertEquals("110101199003071234", server.realNames.get("u-72").get("cardNo"));
    }

    @Test
    public void theRealNameScreenSubmitsItsFormAndAnswersAfterTheSuccessDialog() throws Exception {
        loggedIn("u-73", false);
        AtomicReference<RealNameResult> result = new AtomicReference<>();
        // Only the game page is passed in; the SDK starts RealNameActivity from it, and next picks
        // that up.
        MetaApi.showMetaRealNameActivity(game, into(result));
        RealNameActivity form = next(game, RealNameActivity.class);

        submitForm(form, "Li Si", "11010119900307123X");
        confirmSuccess(form);
        // Read without waiting: once the success dialog is confirmed, the callback already holds
        // the verified result and the form is finishing.
        assertEquals("200 1", state(result.get()));
        assertTrue(form.isFinishing());
        assertEquals("Li Si", server.realNames.get("u-73").get("realName"));
    }

    @Test
    public void theFormsLengthRulesKeepANameOrNumberFromTheServer() throws Exception {
        loggedIn("u-74", false);
        MetaApi.showMetaRealNameActivity(game, into(new AtomicReference<>()));
        RealNameActivity form = next(game, RealNameActivity.class);
        EditText name = form.findViewById(ResourceUtils.getId(form, "etIdentifyRealName"));
        EditText number = form.findViewById(ResourceUtils.getId(form, "etIdentifyNumber"));

        // "L" has 1 character and "Sixteen letters!" has 16; both get the name error, while the
        // 5-character "Li Si" passes.
        name.setText("L");
        number.setText("11010119900307123X");
        click(form, "tvStartIdentifyCertification");
        assertEquals(ResourceUtils.getString(form, "mpg_error_name_too_short"), ShadowToast.getTextOfLatestToast());
        name.setText("Sixteen letters!");
        click(form, "tvStartIdentifyCertification");
        assertEquals(ResourceUtils.getString(form, "mpg_error_name_too_short"), ShadowToast.getTextOfLatestToast());
        name.setText("Li Si");
        // A 14-character number here and a 19-character one below both get the
        // mpg_error_no_too_short text, while the 18-character number used in the other tests is
        // accepted.
        number.setText("11010119900307");
        click(form, "tvStartIdentifyCertification");
        assertEquals(ResourceUtils.getString(form, "mpg_error_no_too_short"), ShadowToast.getTextOfLatestToast());
        number.setText("11010119900307123X0");
        click(form, "tvStartIdentifyCertification");
        assertEquals(ResourceUtils.getString(form, "mpg_error_no_too_short"), ShadowToast.getTextOfLatestToast());
        // Draining the looper lets any queued dialog appear before the fragment list is checked;
        // with no fragment and no realNames entry, nothing was filed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.getFragmentManager().getFragments().isEmpty());
        assertNull(server.realNames.get("u-74"));
    }

    @Test
    public void theHelpLinksOpenTheirPagesInTheSdksWebPage() throws Exception {
        loggedIn("u-75", false);
        MetaApi.showMetaRealNameActivity(game, into(new AtomicReference<>()));
        RealNameActivity form = next(game, RealNameActivity.class);

        click(form, "tvIdentifyNeedKnowledge");
        // Read from the form rather than the game page, because the form is what starts the web
        // page.
        MgsWebActivity page = next(form, MgsWebActivity.class);
        assertEquals(ResourceUtils.getString(form, "mpg_real_name_notice"),
                ((TextView) page.findViewById(ResourceUtils.getId(page, "tvTitle"))).getText().toString());
    }

    @Test
    public void aVisitorIsAskedToLogInToThePlatformAppInsteadOfTheForm() throws Exception {
        loggedIn("u-76", true);
        AtomicReference<RealNameResult> result = new AtomicReference<>();
        MetaApi.showMetaRealNameActivity(game, into(result));
        MgsDialogActivity dialog = next(game, MgsDialogActivity.class);

        assertEquals(ResourceUtils.getString(dialog, "mpg_title_not_login_meta"),
                ((TextView) dialog.findViewById(ResourceUtils.getId(dialog, "tvRealNameContent"))).getText().toString());
        // setUserInfo in loggedIn passes no visitor flag, so isVisitor being true shows that the
        // SDK took the flag from the server's account.
        assertTrue(UserInfoStore.getInstance().isVisitor());
        click(dialog, "tvRealNameRight");
        assertTrue(dialog.isFinishing());
        // After the dialog closes, the real-name callback is still answered, with verify status 0.
        assertEquals("200 0", state(waitFor(result::get)));
    }

    private static void login(Activity activity, AtomicReference<String> result) {
        // Reduces both outcomes to one string: "uid userName" on success and "code message" on
        // failure, e.g. "19 need real name".
        MetaApi.login(activity, new LoginResultCallback() {
            @Override
            public void loginSuccess(UserInfo userInfo) {
                result.set(userInfo.uid + " " + userInfo.userName);
            }

            @Override
            public void loginFail(int code, String message) {
                result.set(code + " " + message);
            }
        });
    }

    @Test
    public void withTheRealNameSwitchOnAnUnverifiedPlayerLogsInOnceVerified() throws Exception {
        // Set before login so that the login's real-name check sees the switch on.
        server.realNameLock = true;
        loggedIn("u-77", false);
        AtomicReference<String> result = new AtomicReference<>();
        login(game, result);
        // With the switch on and no real-name record, login stops at a hint dialog instead of
        // calling back.
        MgsDialogActivity hint = next(game, MgsDialogActivity.class);
        assertEquals(ResourceUtils.getString(hint, "mpg_title_hint_auth"),
                ((TextView) hint.findViewById(ResourceUtils.getId(hint, "tvRealNameContent"))).getText().toString());

        click(hint, "tvRealNameRight");
        // The hint's right button starts the form from the game page; the login result is awaited
        // only after the form is filed and its success dialog confirmed.
        RealNameActivity form = next(game, RealNameActivity.class);
        submitForm(form, "Wang Wu", "110101199003071256");
        confirmSuccess(form);
        assertEquals("u-77 name u-77", waitFor(result::get));
    }

    @Test
    public void withTheRealNameSwitchOnRefusingToVerifyFails19() throws Exception {
        server.realNameLock = true;
        loggedIn("u-78", false);
        AtomicReference<String> result = new AtomicReference<>();
        login(game, result);

        // Declining at the hint fails the login with 19; a visitor who declines gets 20 instead,
        // as the next test shows.
        click(next(game, MgsDialogActivity.class), "tvRealNameLeft");
        assertEquals("19 need real name", waitFor(result::get));
    }

    @Test
    public void withTheRealNameSwitchOnAVisitorWhoQuitsFails20() throws Exception {
        server.realNameLock = true;
        loggedIn("u-79", true);
        AtomicReference<String> result = new AtomicReference<>();
        login(game, result);

        click(next(game, MgsDialogActivity.class), "tvRealNameLeft");
        assertEquals("20 need login metaApp", waitFor(result::get));
    }

    @Test
    public void withTheRealNameSwitchOnAVisitorWhoLogsInToThePlatformAppGoesOnAsItsUser() throws Exception {
        server.realNameLock = true;
        // u-82 is a verified account that is not a visitor, while the game's own player u-81 is a
        // visitor.
        loggedIn("u-82", false);
        server.realNames.put("u-82", new LinkedHashMap<>());
        loggedIn("u-81", true);
        // The installed platform app reports u-82 as its logged-in user through the HostApp fields
        // set below.
        HostApp.install(app, true);
        HostApp.userUuid = "u-82";
        HostApp.userSession = "s-u-82";
        HostApp.userName = "name u-82";
        HostApp.userIcon = "icon u-82";
        AtomicReference<String> result = new AtomicReference<>();
        login(game, result);

        click(next(game, MgsDialogActivity.class), "tvRealNameRight");
        // The player logs in to the platform app and comes back to the game.
        gameController.pause().resume();
        // The resume reads the platform app's user, so login completes as u-82 and not as the
        // visitor u-81.
        assertEquals("u-82 name u-82", waitFor(result::get));
    }

    @Test
    public void withTheRealNameSwitchOnAVerifiedPlayerLogsInAtOnce() throws Exception {
        server.realNameLock = true;
        loggedIn("u-80", false);
        // An existing real-name record lets login pass the check at once: no dialog, so the game
        // page starts nothing.
        server.realNames.put("u-80", new LinkedHashMap<>());
        AtomicReference<String> result = new AtomicReference<>();
        login(game, result);

        assertEquals("u-80 name u-80", waitFor(result::get));
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
