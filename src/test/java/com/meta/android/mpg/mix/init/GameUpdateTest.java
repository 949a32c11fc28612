/*
 * Runs the game-update step of init end to end. openUpdateDialog adds a gameUpdate section to a
 * game's config, inits, waits for UpdateDialogActivity to be started and builds that activity from
 * the intent. Tapping rl_download_btns fetches the APK from the PlatformServer. Tests then poll
 * with until, which idles the main looper, for the installer intent, the dialog's labels or the
 * arrival of range requests. rangeRequests counts requests that carry a Range header, which
 * separates each download's first full request from its segment fetches.
 */
package com.meta.android.mpg.mix.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.initialize.internal.feature.update.UpdateDialogActivity;
import com.meta.android.mpg.initialize.internal.feature.update.UpdateDownloadManager;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** The update the init config names: the dialog, the APK downloaded from the stand-in, resumed by range. */
@RunWith(RobolectricTestRunner.class)
public class GameUpdateTest {

    private PlatformServer server;
    private Application app;
    /** 2.5 segments of the downloader's 768 KiB. */
    private final byte[] apk = new byte[2 * 786432 + 400000];

    @Before
    public void setUp() {
        server = PlatformServer.start();
        app = RuntimeEnvironment.getApplication();
        MetaSdkInitTest.reset();
        for (int i = 0; i < apk.length; i++) {
            // i * 31 varies every byte, and i / 1000 shifts the pattern every 1000 bytes, so a
            // segment written at another offset fails the byte-for-byte comparison with the saved
            // file.
            apk[i] = (byte) (i * 31 + i / 1000);
        }
        // Robolectric reports no free space unless told; the downloader checks it.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // Both storage permissions are granted up front, so the download runs without stopping for
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The file provider keeps its roots across tests, and each test has another files folder.
        try {
            // Emptying sCache makes the provider build its roots again from this test's files
            // folder.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        MetaSdkInitTest.uninit();
    }

    private Activity openUpdateDialog(String appKey, String file, boolean force) throws Exception {
        // addGame's map is the config the server answers with; the gameUpdate entry makes init
        // open the update dialog. fileSize matches the apk array, and versionName reuses the app
        // key, giving each test a distinct value.
        Map<String, Object> config = server.addGame(appKey, "1100", "Update");
        Map<String, Object> update = new HashMap<>();
        update.put("needUpdate", true);
        update.put("forceUpdate", force);
        update.put("version", "2.0");
        update.put("versionName", appKey);
        update.put("versionCode", 2);
        update.put("fileSize", apk.length);
        update.put("downloadUrl", server.baseUrl() + file);
        config.put("gameUpdate", update);
        MetaSdkInitTest.init(appKey);
        Intent started = null;
        // Up to 200 rounds of 25 ms with a main-looper idle, about 5 s; if no activity is started,
        // started stays null and the next line fails.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(UpdateDialogActivity.class.getName(), started.getComponent().getClassName());
        // The shadow only records the intent, so the activity is built from it here to run its
        // lifecycle.
        return Robolectric.buildActivity(UpdateDialogActivity.class, started).setup().get();
    }

    private void tap(Activity page, String id) throws InterruptedException {
        // Past the SDK's 300 ms guard against double taps.
        Thread.sleep(350);
        // The SDK's ids are resolved by name at run time through getIdentifier.
        page.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName())).performClick();
    }

    private String label(Activity page) {
        return ((TextView) page.findViewById(app.getResources().getIdentifier("btn_update", "id", app.getPackageName())))
                .getText().toString();
    }

    /**
     * Reads the private actionLabel field by reflection, while label reads the visible text of
     * btn_update.
     */
    private static String actionLabel(Activity page) {
        try {
            Field field = UpdateDialogActivity.class.getDeclaredField("actionLabel");
            field.setAccessible(true);
            return (String) field.get(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Checks once before sleeping, then up to 400 rounds of 25 ms with a main-looper idle, about
     * 10 s, and fails the test if done never holds.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 400 && !met; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            met = done.getAsBoolean();
        }
        assertTrue(met);
    }

    private long rangeRequests(String path) {
        return server.requests.stream().filter(r -> r.path.equals(path) && r.header("Range") != null).count();
    }

    @Test
    public void updateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        server.on("apk/game.apk", r -> apk);
        Activity page = openUpdateDialog("key-apk", "apk/game.apk", false);
        tap(page, "rl_download_btns");
        Intent[] install = new Intent[1];
        // The one-slot array keeps the intent the lambda pulled, because each
        // getNextStartedActivity call takes the intent off the queue.
        until(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK is handed over through the SDK's file provider authority.
        assertEquals("com.meta.android.mpg.mpg_download", install[0].getData().getAuthority());
        assertArrayEquals(apk, Files.readAllBytes(UpdateDownloadManager.getInstance()
                .getApkFile(SdkCore.getInstance().getInitConfig().gameUpdate).toPath()));
        // The first answer told the size; the other segments came by range.
        assertEquals(2, rangeRequests("apk/game.apk"));
    }

    @Test
    public void pausedDownloadResumesByRangeFromWhatIsSaved() throws Exception {
        // serving starts false, so segment fetches get 503 until the test has paused the download.
        AtomicBoolean serving = new AtomicBoolean(false);
        // The server takes the first request but turns ranges away until the test lets it serve them.
        server.on("apk/resume.apk", r -> r.header("Range") == null || serving.get() ? apk : PlatformServer.fail(503, "busy"));
        Activity page = openUpdateDialog("key-resume", "apk/resume.apk", false);
        tap(page, "rl_download_btns");
        // At least one refused range request shows the download has got past its first request
        // before the test pauses it.
        until(() -> rangeRequests("apk/resume.apk") > 0);
        // Once the download reports progress, a tap pauses it.
        until(() -> "下载中".equals(actionLabel(page)));
        tap(page, "rl_download_btns");
        // The visible button text shows the resume label once the pause has taken effect.
        until(() -> "继续下载".equals(label(page)));
        // The final check looks only at requests recorded after this count.
        long before = server.requests.size();
        serving.set(true);
        tap(page, "rl_download_btns");
        // A finished download shows up as the installer activity being started.
        until(() -> shadowOf(app).getNextStartedActivity() != null);
        assertArrayEquals(apk, Files.readAllBytes(UpdateDownloadManager.getInstance()
                .getApkFile(SdkCore.getInstance().getInitConfig().gameUpdate).toPath()));
        // The second run asked only for ranges: it went on from the saved segments.
        assertNull(server.requests.stream().skip(before)
                .filter(r -> r.path.equals("apk/resume.apk") && r.header("Range") == null).findFirst().orElse(null));
    }

    @Test
    public void afterAFailedDownloadTheGameCanStillBeEntered() throws Exception {
        // No handler serves apk/missing.apk, so the download fails.
        Activity page = openUpdateDialog("key-missing", "apk/missing.apk", false);
        tap(page, "rl_download_btns");
        until(() -> "重新下载".equals(actionLabel(page)));
        // After the failure btn_action stays visible, so the player can still enter the game.
        assertEquals(View.VISIBLE, page.findViewById(app.getResources().getIdentifier("btn_action", "id", app.getPackageName())).getVisibility());
    }

    @Test
    public void forcedUpdateOffersLeavingTheGameInsteadOfEnteringIt() throws Exception {
        Activity page = openUpdateDialog("key-force", "apk/force.apk", true);
        TextView action = page.findViewById(app.getResources().getIdentifier("btn_action", "id", app.getPackageName()));
        // With forceUpdate true, btn_action carries the mpg_btn_other_game string.
        assertEquals(app.getString(app.getResources().getIdentifier("mpg_btn_other_game", "string", app.getPackageName())),
                action.getText().toString());
        action.performClick();
        assertTrue(page.isFinishing());
        // Leaving through btn_action finishes the dialog, and init never becomes initialized.
        assertEquals(false, SdkProvider.getSdk().isInitialized());
    }
}
