package com.meta.android.mpg.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.meta.android.mpg.stubs.HostApp;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example's host: Robolectric plays the device, the stand-ins play the platform's server and
 * app; the game's activity starts and calls the SDK. Run with `mvn -B -Pexample test`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws InterruptedException {
        PlatformServer server = PlatformServer.start();
        server.addGame(GameActivity.APP_KEY, "1001", "Example game");
        HostApp.install(RuntimeEnvironment.getApplication(), true);
        System.out.println("platform server stand-in at " + server.baseUrl());
        Robolectric.buildActivity(GameActivity.class).setup();
        // The player taps Agree on the user agreement that SdkProvider's init shows on first start.
        int agree = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("tv_agree", "id", RuntimeEnvironment.getApplication().getPackageName());
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                View button = root.findViewById(agree);
                if (button != null && button.isAttachedToWindow()) {
                    System.out.println("user agreement shown: the player agrees");
                    button.performClick();
                }
            }
        }
        PlatformServer.stop();
    }
}
