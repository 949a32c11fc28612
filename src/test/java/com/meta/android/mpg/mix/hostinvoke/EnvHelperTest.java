/*
 * Checks the two answers the SDK gets about its host. Without installing HostApp, EnvHelper
 * reports "online" and SdkInvoker reports version code 0. Once HostApp is installed with its
 * static environment and versionCode set, both calls return those values, and exchangeDomain hands
 * the address back unchanged. AppContext.init runs before any SDK call in both tests.
 */
package com.meta.android.mpg.mix.hostinvoke;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.stubs.HostApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK asks its host app for the environment and the host's version through content providers. */
@RunWith(RobolectricTestRunner.class)
public class EnvHelperTest {

    @Test
    public void withoutAHostTheEnvironmentIsOnline() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        assertEquals("online", EnvHelper.getCurrentEnv(app));
        assertEquals(0, SdkInvoker.getAppVersionCode());
    }

    @Test
    public void theHostAnswersItsEnvironmentAndVersion() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        HostApp.environment = "pre";
        HostApp.versionCode = 31;
        try {
            // The statics are set before install, so the host answers with them from its first
            // query.
            HostApp.install(app, true);
            assertEquals("pre", EnvHelper.getCurrentEnv(app));
            assertEquals(31, SdkInvoker.getAppVersionCode());
            assertEquals("https://a.example/x", SdkInvoker.exchangeDomain("https://a.example/x"));
        } finally {
            // Restored in finally so a failed assertion still leaves HostApp answering "online"
            // and 0 for tests that run later.
            HostApp.environment = "online";
            HostApp.versionCode = 0;
        }
    }
}
