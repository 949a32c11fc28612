package com.meta.android.mpg.mix.tracking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meta.android.mpg.mix.init.SdkProvider;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's init starts the periodic state reports: a device-state event reaches the push endpoint. */
@RunWith(RobolectricTestRunner.class)
public class StateReporterStartTest {

    @Test
    public void sdkInitStartsTheStateReports() throws Exception {
        PlatformServer server = PlatformServer.start();
        AppContext.init(RuntimeEnvironment.getApplication());
        int from = server.requests.size();
        SdkProvider.getInstance().init(RuntimeEnvironment.getApplication(), "key-state", null);
        boolean seen = false;
        for (int i = 0; i < 200 && !seen; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = from; j < server.requests.size(); j++) {
                seen |= server.requests.get(j).body.contains("\"pd_kind\":\"event_intermodal_sdk_device_state\"");
            }
        }
        assertTrue(seen);
    }
}
