package com.meta.android.mpg.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.meta.android.mpg.core.account.user.UserInfoStore;
import com.meta.android.mpg.stubs.HostApp;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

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
        // A player the server knows, saved on the device by an earlier session, and Alipay installed.
        server.addAccount("u-example", "s-example", "Example player");
        UserInfoStore.getInstance().setUserInfo("u-example", "s-example", null, null);
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        Robolectric.buildActivity(GameActivity.class).setup();
        // The player taps Agree on the user agreement that SdkProvider's init shows on first start,
        // then Alipay and Pay in the pay popup, each when it shows.
        // It runs until the pay is answered (the order taken and the pay popup gone), at most 30 s.
        String[] taps = {"tv_agree", "alipayLayout", "payLayout"};
        int next = 0;
        long lastTap = 0;
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end
                && !(next == taps.length && payAnswered(server)); ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            int id = next < taps.length ? RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(taps[next], "id", RuntimeEnvironment.getApplication().getPackageName()) : 0;
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                // A tap waits out the SDK's 300 ms window after the one before (on the wall clock).
                View button = id == 0 || System.currentTimeMillis() - lastTap < 400 ? null : root.findViewById(id);
                if (button != null && button.isAttachedToWindow() && button.isShown()) {
                    System.out.println("the player taps " + taps[next]);
                    button.performClick();
                    next++;
                    lastTap = System.currentTimeMillis();
                    break;
                }
            }
        }
        PlatformServer.stop();
    }

    /** The game's order was taken and the pay popup has left the page (the game has its answer). */
    private static boolean payAnswered(PlatformServer server) {
        int payTv = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("payTv", "id", RuntimeEnvironment.getApplication().getPackageName());
        return server.payOrders.values().stream().anyMatch(o -> "example-order-1".equals(o.get("cpOrderId")))
                && WindowManagerGlobal.getInstance().getWindowViews().stream()
                .noneMatch(root -> root.isAttachedToWindow() && root.findViewById(payTv) != null);
    }
}
