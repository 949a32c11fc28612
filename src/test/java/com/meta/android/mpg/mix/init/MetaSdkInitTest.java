/*
 * Drives SdkProvider's init against the PlatformServer and provides helpers that the other init
 * tests call. uninit and reset return the per-process SDK to a first-launch state: not
 * initialised, no held callback, an empty InitConfig, the agreement accepted and nobody logged in.
 * init wraps InitCallback so the answer lands in an AtomicReference as "success" or "code
 * message", and initGame combines these for tests that need an inited game with an activity. The
 * tests cover the order of init steps, sharing one verification between concurrent inits, server
 * error codes and retry after going offline.
 */
package com.meta.android.mpg.mix.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.initialize.internal.feature.maintenance.SystemMaintenanceActivity;
import com.meta.android.mpg.initialize.internal.feature.update.UpdateDialogActivity;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.storage.AgreementPrefs;
import com.meta.android.mpg.shared.data.model.InitConfig;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** A game's init through SdkProvider: the config comes from the server stand-in by the game's key. */
@RunWith(RobolectricTestRunner.class)
public class MetaSdkInitTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = PlatformServer.start();
        // The SDK is one per process: each test starts uninitialised, with no usable cached config.
        reset();
    }

    @After
    public void tearDown() {
        uninit();
    }

    /** The SDK is one per process: the next init starts from scratch. */
    public static void uninit() {
        // Clearing the flag and the held callback means the next init runs the whole chain and
        // answers only its own callback.
        MetaSdkImpl.getInstance().initialized.set(false);
        MetaSdkImpl.getInstance().initCallback = null;
    }

    /** Sets a static field of the SDK's by reflection (a state that a fresh process would start from). */
    public static void setStatic(String className, String field, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that class itself; null works as the
        // target because the field is static.
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Inside the platform app or not, as the SDK's init finds it from the game's data folder (ChannelResolver). */
    public static void setSandboxed(boolean inside) throws Exception {
        setStatic("com.meta.android.mpg.mix.metabox.ChannelResolver", "sandboxed", inside);
    }

    /** Uninitialised, with no usable cached config, the agreement accepted and nobody logged in. */
    public static void reset() {
        uninit();
        // An empty InitConfig replaces whatever config an earlier test left.
        SdkCore.getInstance().setInitConfig(new InitConfig());
        // Stored as accepted so init goes past the popup; firstStartWithoutAgreement clears it
        // again for the tests that need the popup.
        AgreementPrefs.setAgreed(RuntimeEnvironment.getApplication(), true);
        com.meta.android.mpg.mix.user.AccountManager.getInstance().logout();
    }

    /** A fresh SDK (reset) inited for a game that the server knows, and the game's activity. */
    public static Activity initGame(String appKey, String gameId, String gameName) throws InterruptedException {
        reset();
        // The game is registered before init so the verification request finds it.
        PlatformServer.start().addGame(appKey, gameId, gameName);
        // Waits for the callback and fails unless the answer is success.
        assertEquals("success", Await.result(init(appKey)));
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static AtomicReference<String> init(String appKey) {
        return init(RuntimeEnvironment.getApplication(), appKey);
    }

    /** The game's init from the given context; the answer arrives as "success" or "code message". */
    public static AtomicReference<String> init(Context context, String appKey) {
        AtomicReference<String> result = new AtomicReference<>();
        // The callback may run on another thread; the AtomicReference carries the answer to the
        // test thread, which reads it with get or Await.
        SdkProvider.getSdk().init(context, appKey, new InitCallback() {
            @Override
            public void onInitializeSuccess() {
                result.set("success");
            }

            @Override
            public void onInitializeFail(int code, String message) {
                result.set(code + " " + message);
            }
        });
        return result;
    }

    @Test
    public void knownKeyWithAgreementAcceptedInitialises() throws Exception {
        server.addGame("key-9", "1009", "Demo");
        assertEquals("success", Await.result(init("key-9")));
        assertTrue(SdkProvider.getSdk().isInitialized());
        // reduce((a, b) -> b) picks the last verification request recorded, so requests from
        // earlier tests are ignored; its appKey must equal the key given to init.
        assertEquals("key-9", server.requests.stream()
                .filter(r -> r.path.endsWith("combine/sdk/v1/verification")).reduce((a, b) -> b).get().value("appKey"));
    }

    @Test
    public void unknownKeyFailsWithTheServersCode() throws Exception {
        assertEquals("403 unknown app key", Await.result(init("key-unknown")));
        assertFalse(SdkProvider.getSdk().isInitialized());
    }

    @Test
    public void aSecondInitWhileTheFirstIsPendingAnswersBothCallers() throws Exception {
        server.addGame("key-twice", "1011", "Twice");
        // The server's request log keeps earlier requests, so verifications are counted as a
        // difference.
        long before = verifications();
        AtomicReference<String> first = init("key-twice");
        // The second init starts before the first has answered; both callers must get success
        // while only one verification request goes out.
        AtomicReference<String> second = init("key-twice");
        assertEquals("success", Await.result(first));
        assertEquals("success", Await.result(second));
        assertEquals(1, verifications() - before);
    }

    private long verifications() {
        return server.requests.stream().filter(r -> r.path.endsWith("combine/sdk/v1/verification")).count();
    }

    @Test
    public void withoutNetworkTheCallbackWaitsAndRetryFetchesOnlyWhileUninitialised() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline; the saved info is restored before
        // retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        long before = verifications();
        AtomicReference<String> result = init("key-late");
        // The refusal came while offline: the retry dialog (with no page to put it on, its toast), and the game's callback still waits.
        assertTrue(Await.until(() -> "网络错误，请检查网络".equals(ShadowToast.getTextOfLatestToast())
                || ActivityStack.getInstance().getCurrentActivity() != null && ActivityStack.getInstance().getCurrentActivity()
                .getFragmentManager().findFragmentByTag("NetErrorDialogFragment") != null));
        // Null means the callback has not been called at all while offline.
        assertEquals(null, result.get());
        // The offline attempt sent exactly one verification request up to this point.
        assertEquals(1, verifications() - before);
        shadowOf(cm).setActiveNetworkInfo(network);
        server.addGame("key-late", "1010", "Late");
        // retry fetches again for the pending init and answers the same callback.
        SdkProvider.getSdk().retry();
        assertEquals("success", Await.result(result));
        long after = verifications();
        SdkProvider.getSdk().retry();
        // Idling gives any queued retry work a chance to send before the count is compared; after
        // success the count must stay the same.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(after, verifications());
    }

    /** The next activity the init chain starts, once it has started one. */
    private static Intent nextStartedActivity() throws InterruptedException {
        Intent started = null;
        // Up to 200 rounds of 25 ms with a main-looper idle; returns null if the chain starts
        // nothing in about 5 s.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started;
    }

    /** The agreement popup's button, once the init chain has put it over the game's activity. */
    private static View agreementButton(String id) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        int viewId = app.getResources().getIdentifier(id, "id", app.getPackageName());
        // Polls every window root for the button, about 5 s in all, and accepts it only once it is
        // attached.
        for (int i = 0; i < 200; i++) {
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                View button = root.findViewById(viewId);
                if (button != null && button.isAttachedToWindow()) {
                    return button;
                }
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no agreement popup");
    }

    private static boolean storedAgreement() {
        // Reads the persisted value from the mpg_common preferences directly instead of through
        // AgreementPrefs; it is false when nothing was stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("mpg_common", Context.MODE_PRIVATE)
                .getBoolean("meta_has_agree_agreement", false);
    }

    private static Activity firstStartWithoutAgreement(String appKey, AtomicReference<String>[] result) throws Exception {
        // Clears the static cache and the stored preference, so this init stops at the popup.
        Field cached = AgreementPrefs.class.getDeclaredField("agreed");
        cached.setAccessible(true);
        cached.set(null, false);
        AgreementPrefs.setAgreed(RuntimeEnvironment.getApplication(), false);
        // Init starts before the game's activity is built; agreementButton then finds the popup
        // among the window views.
        result[0] = init(appKey);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void agreeingStoresTheAnswerAndInitGoesOn() throws Exception {
        server.addGame("key-agree", "1011", "Agree");
        // A one-slot array, because the helper both fills the result and returns the activity.
        AtomicReference<String>[] result = new AtomicReference[1];
        firstStartWithoutAgreement("key-agree", result);
        agreementButton("tv_agree").performClick();
        assertEquals("success", Await.result(result[0]));
        assertTrue(storedAgreement());
    }

    @Test
    public void disagreeingFailsWithCode6AndClosesTheGame() throws Exception {
        server.addGame("key-refuse", "1012", "Refuse");
        AtomicReference<String>[] result = new AtomicReference[1];
        Activity game = firstStartWithoutAgreement("key-refuse", result);
        agreementButton("tv_not_agree").performClick();
        // Disagreeing answers code 6 with this message, keeps the stored agreement false and
        // finishes the game's activity.
        assertEquals("6 not agree user agreement", Await.result(result[0]));
        assertFalse(storedAgreement());
        assertFalse(SdkProvider.getSdk().isInitialized());
        assertTrue(game.isFinishing());
    }

    @Test
    public void gameDownOpensTheMaintenancePageAndInitResumesWhenItCloses() throws Exception {
        Map<String, Object> config = server.addGame("key-down", "1013", "Down");
        // status false marks the game as down, which starts SystemMaintenanceActivity with the
        // maintainNotice texts.
        config.put("status", false);
        Map<String, Object> notice = new HashMap<>();
        notice.put("title", "Server maintenance");
        notice.put("content", "Back at noon");
        notice.put("remainTimeMillis", 1000);
        config.put("maintainNotice", notice);
        AtomicReference<String> result = init("key-down");
        Application app = RuntimeEnvironment.getApplication();
        Intent started = nextStartedActivity();
        assertEquals(SystemMaintenanceActivity.class.getName(), started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(SystemMaintenanceActivity.class, started).setup().get();
        TextView title = page.findViewById(app.getResources().getIdentifier("tv_maintain_title", "id", app.getPackageName()));
        assertEquals("Server maintenance", title.getText().toString());
        assertEquals(null, result.get());
        // The maintenance is over when the countdown ends: the page closes and the config is fetched again.
        config.put("status", true);
        // idleFor advances the main looper's clock 2100 ms, past the 1000 ms countdown, running
        // the timers due in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("success", Await.result(result));
        assertTrue(page.isFinishing());
    }

    @Test
    public void offlineOverAGameTheNetErrorDialogRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        AtomicReference<String> result = init("key-offline");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DialogFragment dialog = null;
        // Polls the game's fragment manager for the dialog that offline init puts over the
        // activity, about 5 s at most.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("NetErrorDialogFragment");
        }
        shadowOf(cm).setActiveNetworkInfo(network);
        server.addGame("key-offline", "1014", "Offline");
        Application app = RuntimeEnvironment.getApplication();
        // With the network back and the game registered, the positive button retries and completes
        // init.
        dialog.getView().findViewById(app.getResources().getIdentifier("btn_dlg_positive", "id", app.getPackageName()))
                .performClick();
        assertEquals("success", Await.result(result));
    }

    @Test
    public void optionalUpdateShowsTheUpdateDialogAndEnteringTheGameGoesOn() throws Exception {
        Map<String, Object> config = server.addGame("key-update", "1015", "Update");
        Map<String, Object> update = new HashMap<>();
        update.put("needUpdate", true);
        update.put("forceUpdate", false);
        update.put("version", "2.0");
        // fileSize and downloadUrl are given, but this test never downloads; it checks only the
        // version text and entering the game.
        update.put("fileSize", 2048);
        update.put("downloadUrl", server.baseUrl() + "apk/game.apk");
        config.put("gameUpdate", update);
        AtomicReference<String> result = init("key-update");
        Application app = RuntimeEnvironment.getApplication();
        Intent started = nextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(UpdateDialogActivity.class, started).setup().get();
        TextView version = page.findViewById(app.getResources().getIdentifier("tv_version", "id", app.getPackageName()));
        // The dialog shows the version with a v prefix.
        assertEquals("v2.0", version.getText().toString());
        assertEquals(null, result.get());
        // For an optional update btn_action enters the game: init answers success and the dialog
        // finishes.
        page.findViewById(app.getResources().getIdentifier("btn_action", "id", app.getPackageName())).performClick();
        assertEquals("success", Await.result(result));
        assertTrue(page.isFinishing());
    }

    @Test
    public void stepsRunAgreementThenUpdateThenMaintenance() throws Exception {
        Map<String, Object> config = server.addGame("key-steps", "1016", "Steps");
        Map<String, Object> update = new HashMap<>();
        update.put("needUpdate", true);
        // The update section carries only needUpdate, which is enough to bring up the dialog.
        config.put("gameUpdate", update);
        config.put("status", false);
        AtomicReference<String>[] result = new AtomicReference[1];
        firstStartWithoutAgreement("key-steps", result);
        // Nothing but the agreement is shown before the answer.
        View agree = agreementButton("tv_agree");
        // peek leaves the queue untouched, so nextStartedActivity below still gets the update
        // dialog's intent.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        agree.performClick();
        Intent started = nextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(UpdateDialogActivity.class, started).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        page.findViewById(app.getResources().getIdentifier("btn_action", "id", app.getPackageName())).performClick();
        // Entering the game from the update dialog leads on to the maintenance page, since status
        // is false.
        assertEquals(SystemMaintenanceActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Init is still waiting on the maintenance step, so the game has had no answer.
        assertEquals(null, result[0].get());
    }
}
