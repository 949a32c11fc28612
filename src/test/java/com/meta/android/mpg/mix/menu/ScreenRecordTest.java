package com.meta.android.mpg.mix.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.meta.android.mpg.assistant.feature.record.RecordFeatureHelper;
import com.meta.android.mpg.assistant.feature.record.permission.ScreenCapturePermissionActivity;
import com.meta.android.mpg.mix.floatingball.FloatBallMenuTest;
import com.meta.android.mpg.mix.gamemenu.GameMenuDialog;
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

/** Screen recording from the user center of the game menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {

    private ActivityController<Activity> gameController;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        PlatformServer server = PlatformServer.start();
        server.addGame("key-record", "2003", "Record Game");
        FloatBallMenuTest.initAndLogin("key-record", "u-record", "Player");
        gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
    }

    @After
    public void tearDown() throws Exception {
        gameController.pause().stop().destroy();
        FloatBallMenuTest.logoutAndUninit();
    }

    private int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    @Test
    public void aRefusedScreenCaptureStartsNoRecording() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        GameMenuDialog.show(game.getFragmentManager(), (com.meta.android.mpg.mix.dialog2.BaseDialogFragment.DismissListener) null);
        shadowOf(Looper.getMainLooper()).idle();
        GameMenuDialog menu = (GameMenuDialog) game.getFragmentManager().findFragmentByTag(GameMenuDialog.TAG);
        GridView grid = (GridView) menu.getView().findViewById(id("grid_view"));
        int entry = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if ("Record screen".equals(((TextView) item.findViewById(id("tv_title"))).getText().toString())) {
                entry = i;
            }
        }
        grid.performItemClick(grid.getAdapter().getView(entry, null, grid), entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
        // The microphone is granted: the SDK's permission screen asks the system for the screen capture.
        Intent permission = shadowOf(game).getNextStartedActivity();
        assertEquals(ScreenCapturePermissionActivity.class.getName(), permission.getComponent().getClassName());
        ActivityController<ScreenCapturePermissionActivity> asking =
                Robolectric.buildActivity(ScreenCapturePermissionActivity.class, permission).setup();
        Intent capture = shadowOf(asking.get()).getNextStartedActivityForResult().intent;
        assertNotNull(capture);
        // The player refuses: the screen closes, the player is told, nothing records.
        shadowOf(asking.get()).receiveResult(capture, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asking.get().isFinishing());
        assertEquals("未开启权限，无法进行录屏", ShadowToast.getTextOfLatestToast());
        assertFalse(RecordFeatureHelper.isRecording());
    }
}
