/*
 * Drives the game menu's screen-recording entry under Robolectric against a stub platform server,
 * covering a granted capture, a refused microphone and a refused capture. Each test starts the
 * server, registers a game, logs a player in and builds a plain host activity, and teardown logs
 * out again. The entry is tapped through GameMenuDialog. The capture tests grant the microphone
 * first, so the tap starts ScreenCapturePermissionActivity, and the tests then feed that activity
 * the system's answer by hand. In the granted case the recording service is started by hand from
 * the intent the app asked for, and the recorder is reached by reflection so its shadow can report
 * the output path.
 */
package com.meta.android.mpg.mix.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.meta.android.mpg.assistant.feature.record.RecordFeatureHelper;
import com.meta.android.mpg.assistant.feature.record.ScreenRecorder;
import com.meta.android.mpg.assistant.feature.record.ScreenRecorderService;
import com.meta.android.mpg.assistant.feature.record.lifecycle.RecordChronometerView;
import com.meta.android.mpg.assistant.feature.record.permission.ScreenCapturePermissionActivity;
import com.meta.android.mpg.mix.floatingball.FloatBallMenuTest;
import com.meta.android.mpg.mix.floatingball.FloatingBallManager;
import com.meta.android.mpg.mix.gamemenu.GameMenuDialog;
import com.meta.android.mpg.mix.media.MediaPaths;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

/** Screen recording from the user center of the game menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {

    /**
     * The host game and its controller, rebuilt for each test, so no fragment or window state
     * carries over from one test to the next.
     */
    private ActivityController<Activity> gameController;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // The game is registered under "key-record", the same key initAndLogin then uses, so init
        // and login find it on this server.
        PlatformServer server = PlatformServer.start();
        server.addGame("key-record", "2003", "Record Game");
        FloatBallMenuTest.initAndLogin("key-record", "u-record", "Player");
        // setup() takes the activity through create, start and resume, so the menu can be shown on
        // a live host.
        gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
    }

    @After
    public void tearDown() throws Exception {
        gameController.pause().stop().destroy();
        // logoutAndUninit undoes initAndLogin from setUp, so each test begins with its own login.
        FloatBallMenuTest.logoutAndUninit();
    }

    /**
     * Resolves a view id by resource name in the game's package; getIdentifier returns 0 when the
     * name is not found.
     */
    private int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    /** Taps the game menu's "录屏" entry. */
    private void tapRecordEntry() {
        // Idling the main looper runs the posted fragment transaction, so findFragmentByTag can
        // see the menu on the next line.
        GameMenuDialog.show(game.getFragmentManager(), (com.meta.android.mpg.mix.dialog2.BaseDialogFragment.DismissListener) null);
        shadowOf(Looper.getMainLooper()).idle();
        GameMenuDialog menu = (GameMenuDialog) game.getFragmentManager().findFragmentByTag(GameMenuDialog.TAG);
        GridView grid = (GridView) menu.getView().findViewById(id("grid_view"));
        // entry keeps the index of the last item whose title matches; each item view is built
        // fresh from the adapter, not taken from the grid.
        int entry = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if ("录屏".equals(((TextView) item.findViewById(id("tv_title"))).getText().toString())) {
                entry = i;
            }
        }
        // performItemClick needs an item view, so a freshly built one is passed, with the position
        // used as both position and id; the idle then runs whatever the click posts.
        grid.performItemClick(grid.getAdapter().getView(entry, null, grid), entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** With the microphone granted, the entry opens the SDK's permission screen, which asks the system for the capture. */
    private ActivityController<ScreenCapturePermissionActivity> askForScreenCapture() {
        // Granting the microphone before the tap sends the entry straight to the capture screen;
        // without it, the user center's explanation dialog appears instead, as
        // aRefusedMicrophoneAsksForNoScreenCapture shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tapRecordEntry();
        // The intent the game started is replayed into a real ScreenCapturePermissionActivity
        // controller, so its extras reach that activity.
        Intent permission = shadowOf(game).getNextStartedActivity();
        assertEquals(ScreenCapturePermissionActivity.class.getName(), permission.getComponent().getClassName());
        // The game is paused because the permission activity now covers it; the granted test
        // resumes it once that activity is destroyed.
        gameController.pause();
        return Robolectric.buildActivity(ScreenCapturePermissionActivity.class, permission).setup();
    }

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose text contains the fragment, or null when none matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The recorder that ScreenRecorder drives (Robolectric's MediaRecorder shadow is the device). */
    private static MediaRecorder recorder() throws Exception {
        // Reads the private mediaRecorder field of the ScreenRecorder singleton; if that field
        // were renamed, getDeclaredField would throw NoSuchFieldException.
        Field field = ScreenRecorder.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(ScreenRecorder.getInstance());
    }

    @Test
    public void aGrantedCaptureRecordsWithATimerUntilTheOverlayIsTapped() throws Exception {
        // FloatingBallManager is initialised on the game only in this test, the one that later
        // looks up the floating timer window.
        FloatingBallManager.getInstance().init(game);
        ActivityController<ScreenCapturePermissionActivity> asking = askForScreenCapture();
        // The intent of the request the permission activity made for a result; passing it back to
        // receiveResult routes the faked answer to that same request.
        Intent capture = shadowOf(asking.get()).getNextStartedActivityForResult().intent;
        // The system's grant: a projection token, as MediaProjectionManager hands it back (the device here).
        Binder token = new Binder();
        // The proxy answers every boolean-returning IMediaProjection call with true and every
        // other call with null; attachInterface makes queryLocalInterface return this proxy for
        // that descriptor.
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? Boolean.TRUE : null), IMediaProjection.class.getName());
        Intent granted = new Intent();
        // The key is written out as a literal because the platform constant for this projection
        // extra is hidden from apps.
        granted.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        shadowOf(asking.get()).receiveResult(capture, Activity.RESULT_OK, granted);
        shadowOf(Looper.getMainLooper()).idle();
        // The permission activity finishes itself after passing on the grant; destroying it and
        // then resuming the game repeats what the system does when that screen closes.
        assertTrue(asking.get().isFinishing());
        asking.pause().stop().destroy();
        gameController.resume();
        // From Android 10 on the grant goes through the foreground service, which starts the recorder.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenRecorderService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services on its own, so the recorded intent is used to
        // build the service and deliver one start command (flags 0, startId 1).
        Robolectric.buildService(ScreenRecorderService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RecordFeatureHelper.isRecording());
        // The shadow keeps the path that was set on the real recorder; only its directory and its
        // .mp4 extension are checked, so the file name itself is not fixed here.
        String output = ((ShadowMediaRecorder) Shadow.extract(recorder())).getOutputPath();
        assertEquals(new File(MediaPaths.getRecordPath()).getParent(), new File(output).getParent());
        assertTrue(output.endsWith(".mp4"));
        // The floating timer counts the seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RecordChronometerView timer = null;
        // The timer is a window added through the WindowManager, so it is found among all window
        // roots and not in the game's view tree.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof RecordChronometerView) {
                timer = (RecordChronometerView) view;
            }
        }
        assertNotNull(timer);
        assertNotNull(findText(timer, "00:03"));
        // A tap on the timer stops the recording: the service ends and the player is told where the video went.
        Thread.sleep(510); // past the timer's 500 ms window between taps (on the wall clock)
        // Both events share the same down time, and the up comes 50 ms later: a short tap at (1,
        // 1) inside the timer.
        long now = SystemClock.uptimeMillis();
        timer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        timer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RecordFeatureHelper.isRecording());
        assertEquals(ScreenRecorderService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertNotNull(findText(game.getFragmentManager().findFragmentByTag("simple dialog").getView(), "录制完成，请到相册中查看"));
    }

    /**
     * Searches each fragment and then its child manager, depth first, and returns the first
     * UserCenterFragment at any depth, or null.
     */
    private static UserCenterFragment userCenter(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            UserCenterFragment found = fragment instanceof UserCenterFragment
                    ? (UserCenterFragment) fragment : userCenter(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aRefusedMicrophoneAsksForNoScreenCapture() throws Exception {
        tapRecordEntry();
        // No microphone yet: the user center explains why it asks, and asks when the player agrees.
        UserCenterFragment center = userCenter(game.getFragmentManager());
        // The explanation dialog is looked up in the user center's child fragment manager, not in
        // the game's.
        View explain = center.getChildFragmentManager().findFragmentByTag("CommonDialogFragment").getView();
        assertEquals("权限使用说明", ((TextView) explain.findViewById(id("tv_dlg_title"))).getText().toString());
        Thread.sleep(310); // past the SDK's 300 ms window between taps (on the wall clock)
        explain.findViewById(id("btn_dlg_positive")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records requestPermissions as a started activity whose intent carries the
        // requested names, so the list asked for can be read from it.
        Intent ask = shadowOf(game).getNextStartedActivity();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        // The player refuses: told so, and no screen capture is asked for.
        center.onRequestPermissionsResult(1123, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Nothing in Robolectric answers the permission request, so the denial is delivered by
        // calling the fragment's callback directly; idling then runs what that callback posts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未开启录音、存储权限，无法进行屏幕录制", ShadowToast.getTextOfLatestToast());
        // No further activity start means the capture screen was never asked for.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(RecordFeatureHelper.isRecording());
    }

    @Test
    public void aRefusedScreenCaptureStartsNoRecording() throws Exception {
        ActivityController<ScreenCapturePermissionActivity> asking = askForScreenCapture();
        Intent capture = shadowOf(asking.get()).getNextStartedActivityForResult().intent;
        // The capture screen must have made its system request before a refusal can be fed back to
        // it.
        assertNotNull(capture);
        // The player refuses: the screen closes, the player is told, nothing records.
        shadowOf(asking.get()).receiveResult(capture, Activity.RESULT_CANCELED, null);
        // A cancelled result with null data is how a player's refusal of the system capture dialog
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asking.get().isFinishing());
        assertEquals("未开启权限，无法进行录屏", ShadowToast.getTextOfLatestToast());
        assertFalse(RecordFeatureHelper.isRecording());
    }
}
