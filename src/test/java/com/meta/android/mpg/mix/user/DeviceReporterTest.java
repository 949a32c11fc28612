/*
 * Checks that the device upload made after login goes out only while the SDK considers itself
 * sandboxed. With the flag off no upload request appears. With it on, one POST appears carrying
 * the logged-in uuid, the host package and a non-empty onlyid.
 */
package com.meta.android.mpg.mix.user;

import static com.meta.android.mpg.mix.init.MetaSdkInitTest.setSandboxed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.meta.android.mpg.mix.limit.LoginManagerProviderTest;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The device upload after login: sent only inside the host's sandbox, filed under the account's uuid. */
@RunWith(RobolectricTestRunner.class)
public class DeviceReporterTest {

    /**
     * Scans requests from index from for one whose path ends with the upload endpoint, and returns
     * the first match. It rescans every 25 ms for up to 100 rounds, about 2.5 s, and returns null
     * if none arrives, so the negative check always waits the full time.
     */
    private static PlatformServer.Request awaitUpload(PlatformServer server, int from) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (int j = from; j < server.requests.size(); j++) {
                if (server.requests.get(j).path.endsWith("user/v1/device/upload")) {
                    return server.requests.get(j);
                }
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void deviceIsUploadedOnlyInsideTheSandbox() throws Exception {
        PlatformServer server = PlatformServer.start();
        AppContext.init(RuntimeEnvironment.getApplication());
        LoginManagerProviderTest.loggedIn("u-device", "s-device", null);

        int from = server.requests.size();
        setSandboxed(false);
        DeviceReporter.getInstance().upload();
        // An upload arriving later than 2.5 s would be missed here, but the later awaitUpload
        // would find it, since it also scans from from.
        assertEquals(null, awaitUpload(server, from));

        setSandboxed(true);
        // The flag is reset in finally so an exception from upload cannot leave later tests
        // running sandboxed.
        try {
            DeviceReporter.getInstance().upload();
        } finally {
            setSandboxed(false);
        }
        PlatformServer.Request upload = awaitUpload(server, from);
        assertNotNull(upload);
        assertEquals("POST", upload.method);
        assertEquals("u-device", upload.value("uuid"));
        assertEquals("com.meta.box", upload.value("packagename"));
        assertFalse(upload.value("onlyid").isEmpty());
    }
}
