/*
 * Checks how a failed config load is shown to the player. When the server's overloaded field is
 * 503 or 429, init puts a CommonDialogFragment over the game's activity with a message that
 * depends on the code. The game's callback gets "code message" only after the positive button
 * closes that dialog. With no active network, a NetErrorDialogFragment appears instead: its
 * negative button opens the Wi-Fi settings and its close icon dismisses it without answering the
 * game. retry then completes init once the network and the game are back.
 */
package com.meta.android.mpg.mix.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The dialogs of a failed config load: the service-error dialog (502/503/429) and the network-error dialog. */
@RunWith(RobolectricTestRunner.class)
public class InitErrorDialogTest {

    private PlatformServer server;
    private Application app;

    @Before
    public void setUp() {
        server = PlatformServer.start();
        app = RuntimeEnvironment.getApplication();
        MetaSdkInitTest.reset();
    }

    @After
    public void tearDown() {
        // overloaded is put back to 0 here so later requests to the server are not refused.
        server.overloaded = 0;
        MetaSdkInitTest.uninit();
    }

    private static DialogFragment dialogOver(Activity game, String tag) throws InterruptedException {
        DialogFragment dialog = null;
        // Waits until the fragment is found and its view exists, because buttons are looked up
        // through getView(); about 5 s of 25 ms rounds.
        for (int i = 0; i < 200 && (dialog == null || dialog.getView() == null); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag(tag);
        }
        // The tag doubles as the failure message.
        assertNotNull(tag, dialog);
        return dialog;
    }

    private View view(DialogFragment dialog, String id) {
        return dialog.getView().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    @Test
    public void overloadedServerShowsTheServiceDialogAndInitFailsWithItsCodeWhenClosed() throws Exception {
        // The game is registered, so the failure comes only from overloaded.
        server.addGame("key-503", "1201", "Busy");
        server.overloaded = 503;
        // Here the activity exists first and is passed to init as the context.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> result = MetaSdkInitTest.init(game, "key-503");
        DialogFragment dialog = dialogOver(game, "CommonDialogFragment");
        // Only a fragment of the message is checked, a different one for each code.
        assertTrue(((TextView) view(dialog, "tv_dlg_message")).getText().toString().contains("抢修"));
        // The game hears of the failure only once the dialog is closed.
        assertNull(result.get());
        view(dialog, "btn_dlg_positive").performClick();
        // The code leads the result, followed by a space; passing the result as the assertion's
        // message shows what arrived on a mismatch.
        assertTrue(Await.result(result), Await.result(result).startsWith("503 "));
        assertFalse(SdkProvider.getSdk().isInitialized());
    }

    @Test
    public void tooManyRequestsTellsThePlayerToComeBackLater() throws Exception {
        server.addGame("key-429", "1202", "Crowded");
        server.overloaded = 429;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> result = MetaSdkInitTest.init(game, "key-429");
        DialogFragment dialog = dialogOver(game, "CommonDialogFragment");
        assertTrue(((TextView) view(dialog, "tv_dlg_message")).getText().toString().contains("人有点多"));
        view(dialog, "btn_dlg_positive").performClick();
        assertTrue(Await.result(result).startsWith("429 "));
    }

    @Test
    public void netErrorDialogOpensTheNetworkSettingsAndClosingLeavesInitPendingForRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored before retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // A settings app that answers the Wi-Fi settings intent.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "WifiSettings";
        // Registered so the Wi-Fi settings intent resolves to an activity in the package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIFI_SETTINGS), settings);
        AtomicReference<String> result = MetaSdkInitTest.init("key-wifi");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DialogFragment dialog = dialogOver(game, "NetErrorDialogFragment");
        view(dialog, "btn_dlg_negative").performClick();
        // The negative button is the one that starts the Wi-Fi settings action.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        // Settings leaves the dialog open; Close shuts it and the game's callback still waits.
        assertTrue(dialog.isAdded());
        view(dialog, "iv_close").performClick();
        // Idling runs the pending dismissal before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertNull(result.get());
        shadowOf(cm).setActiveNetworkInfo(network);
        // The game is registered only now, so it is the retry's fetch that finds it.
        server.addGame("key-wifi", "1203", "Wifi");
        SdkProvider.getSdk().retry();
        assertEquals("success", Await.result(result));
    }
}
