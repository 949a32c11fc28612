/*
 * Shows the SDK's exit confirmation on a game activity, taps one of its buttons, and counts how
 * often exitGame runs. setUp registers a game on a fresh PlatformServer and uses
 * FloatBallMenuTest's helper to initialise the SDK and log in; tearDown undoes it for later tests.
 * showConfirm runs the main looper and pending fragment transactions, since the dialog's view only
 * exists after that.
 */
package com.meta.android.mpg.mix.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.common.callback.OnExitCallback;
import com.meta.android.mpg.mix.floatingball.FloatBallMenuTest;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** The exit confirmation: the game hears exitGame only when the player confirms. */
@RunWith(RobolectricTestRunner.class)
public class ExitConfirmTest {

    private Activity game;
    /**
     * Counts exitGame calls: a confirm must give exactly 1, a cancel 0.
     */
    private final AtomicInteger exits = new AtomicInteger();
    private final OnExitCallback callback = new OnExitCallback() {
        @Override
        public void exitGame() {
            exits.incrementAndGet();
        }
    };

    @Before
    public void setUp() throws Exception {
        // The game has initialised the SDK before it asks to exit.
        PlatformServer.start().addGame("key-exit", "2004", "Exit Game");
        FloatBallMenuTest.initAndLogin("key-exit", "u-exit", "Leaver");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        FloatBallMenuTest.logoutAndUninit();
    }

    private View showConfirm() {
        ExitHelper.showExitConfirm(game, callback);
        shadowOf(Looper.getMainLooper()).idle();
        game.getFragmentManager().executePendingTransactions();
        View dialog = null;
        // Keeps the view of a DialogFragment that has one; if several do, the last one wins.
        for (Fragment f : game.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null) {
                dialog = f.getView();
            }
        }
        assertNotNull(dialog);
        // Past the SDK's 300 ms double-click guard, which an earlier tap in this process may hold.
        try {
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return dialog;
    }

    private int id(String name) {
        // Resolves an id by name in the game's package; an unknown name gives 0, and findViewById
        // would then return null.
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    @Test
    public void confirmingTellsTheGameToExit() {
        View dialog = showConfirm();
        // The message must be the exit question before either button is tested.
        assertEquals("您确定要退出当前游戏吗?", ((TextView) dialog.findViewById(id("tv_dlg_message"))).getText().toString());
        dialog.findViewById(id("btn_dlg_positive")).performClick();
        // The click may post work to the main looper, so that work runs before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, exits.get());
    }

    @Test
    public void cancellingKeepsTheGameRunning() {
        View dialog = showConfirm();
        dialog.findViewById(id("btn_dlg_negative")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, exits.get());
    }
}
