/*
 * Checks that broadcasts addressed to the game's package reach the ad listeners held by
 * AdCallbacks. One test registers the receivers itself and the other relies on SDK init to do it.
 * The listeners record each call as text, so the order and arguments of the calls are checked in
 * one string comparison.
 */
package com.meta.android.mpg.cm.core.callback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.meta.android.mpg.Await;
import com.meta.android.mpg.cm.api.IAdCallback;
import com.meta.android.mpg.mix.storage.AgreementPrefs;
import com.meta.android.mpg.stubs.PlatformServer;
import com.meta.android.mpg.mix.init.MetaSdkInitTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** 005: the host's ad broadcasts reach the game's listener. */
@RunWith(RobolectricTestRunner.class)
public class AdCallbacksTest {

    /** The SDK is one per process: each test starts uninitialised, and leaves it so. */
    @Before
    @After
    public void uninitialised() throws Exception {
        PlatformServer.start();
        MetaSdkInitTest.uninit();
    }

    @Test
    public void showFailureBroadcastReachesTheVideoCallback() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        // Registered by hand without init, so this test covers only the path from broadcast to
        // callback.
        AdCallbacks.registerReceivers(app);
        AdCallbacks.setVideoCallback(new IAdCallback.IVideoIAdCallback() {
            @Override public void onAdClickSkip() { calls.add("skip"); }
            @Override public void onAdReward() { calls.add("reward"); }
            @Override public void onAdClose(Boolean skipped) { calls.add("close " + skipped); }
            @Override public void onAdShow() { calls.add("show"); }
            @Override public void onAdShowFailed(int code, String message) { calls.add(code + " " + message); }
            @Override public void onAdClose() { calls.add("close"); }
            @Override public void onAdClick() { calls.add("click"); }
        });
        // Event 3 with extra "no ad" arrives as onAdShowFailed(30008, "no ad"); the list holds
        // that one entry, so no other callback ran.
        app.sendBroadcast(new Intent(app.getPackageName() + ".mpg.cm.callback")
                .putExtra("callback_event", 3).putExtra("callback_extra", "no ad"));
        // The receivers run on the main looper, so it is idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[30008 no ad]", calls.toString());
    }

    @Test
    public void sdkInitRegistersTheReceiversForTheGamesAdCallbacks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlatformServer.start().addGame("key-ads", "1602", "Ads");
        // The agreement is accepted before init; the test expects init to answer success.
        AgreementPrefs.setAgreed(app, true);
        assertEquals("success", Await.result(MetaSdkInitTest.init("key-ads")));
        List<String> calls = new ArrayList<>();
        AdCallbacks.setInterstitialCallback(new IAdCallback() {
            @Override public void onAdShow() { calls.add("show"); }
            @Override public void onAdShowFailed(int code, String message) { calls.add(code + " " + message); }
            @Override public void onAdClose() { calls.add("close"); }
            @Override public void onAdClick() { calls.add("click"); }
        });
        // Interstitial events 1, 6 and 5, sent in that order, map to show, click and close, and
        // the list shows they are handled in send order.
        for (int event : new int[]{1, 6, 5}) {
            app.sendBroadcast(new Intent(app.getPackageName() + ".mpg.interstitial.callback").putExtra("callback_event", event));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[show, click, close]", calls.toString());
    }
}
