/*
 * Drives MetaOpenSdk.authorize through each outcome a game can see. These are refused init
 * arguments; the platform app missing, wrongly signed or too old; its answer arriving through
 * AuthResponseActivity; and the web-page fallback in AuthorizeWebActivity. HostApp's static fields
 * decide how the platform app behaves, and install registers it or leaves it absent.
 * PlatformServer serves the web page and its callback. Every outcome reaches one shared AuthResp
 * reference. setUp must run first because the SDK is a process-wide singleton; it is reset by
 * reflection, so each test calls init itself.
 */
package com.meta.android.mpg.mix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.metaapp.MetaAppChecker;
import com.meta.android.mpg.mix.response.AuthCallbackHolder;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.stubs.HostApp;
import com.meta.android.mpg.stubs.PlatformServer;
import com.meta.sdk.open.internal.AuthResponseActivity;
import com.meta.sdk.open.internal.web.AuthorizeWebActivity;
import com.meta.sdk.open.model.AuthReq;
import com.meta.sdk.open.model.AuthResp;
import com.meta.sdk.open.model.InitParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A game's authorization through MetaOpenSdk: its checks, the platform app's answer, and the web page. */
@RunWith(RobolectricTestRunner.class)
public class MetaOpenSdkTest {

    private PlatformServer server;
    private Application app;
    private Activity game;
    /**
     * Holds the AuthResp of the latest authorize call; tests clear it before a new request so an
     * earlier answer cannot satisfy the next assertion.
     */
    private final AtomicReference<AuthResp> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // One SDK per process: each test starts uninitialised, with the platform app's defaults.
        Field initialized = MetaOpenSdk.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(MetaOpenSdk.getInstance(), false);
        // Drops any callback an earlier test left in the holder, so an answer in this test cannot
        // be routed to it.
        AuthCallbackHolder.getInstance().setCallback(null);
        // Platform app defaults: no signature, open-SDK level 0, authorization code 200, and a
        // fixed user id that shows up in issued tokens.
        HostApp.signature = null;
        HostApp.openSdkLevel = 0;
        HostApp.authorizeCode = 200;
        HostApp.userUuid = "u-open";
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The platform app signed with the certificate the SDK accepts. */
    private static String genuineCertificate() throws Exception {
        // Reads the SDK's private SIGNATURES array and returns its first entry, so an installed
        // app can pass the signature check without the test repeating the certificate.
        Field f = MetaAppChecker.class.getDeclaredField("SIGNATURES");
        f.setAccessible(true);
        return ((String[]) f.get(null))[0];
    }

    private AuthReq request(String state, boolean forceApp) {
        AuthReq req = new AuthReq();
        req.state = state;
        req.forceAppAuth = forceApp;
        return req;
    }

    private void authorize(AuthReq req) {
        // The callback is result::set; error cases assert straight after this call, so those
        // answers are delivered before authorize returns.
        MetaOpenSdk.getInstance().authorize(game, req, result::set);
    }

    @Test
    public void initRefusesMissingArgumentsKeyAndType() {
        MetaOpenSdk sdk = MetaOpenSdk.getInstance();
        // Each call lacks one requirement: the context, the params, the app key, or an accepted
        // source (web is not one). All four must return false.
        assertFalse(sdk.init(null, new InitParams.Builder("k").build()));
        assertFalse(sdk.init(app, null));
        assertFalse(sdk.init(app, new InitParams.Builder(null).build()));
        assertFalse(sdk.init(app, new InitParams.Builder("k").setSource("web").build()));
        // None of them initialised the SDK.
        authorize(request("s", false));
        // -100 is the answer for authorizing before any successful init.
        assertEquals(-100, result.get().errorCode);

        assertTrue(sdk.init(app, new InitParams.Builder("k").setSource("game").build()));
        result.set(null);
        // After a good init, a null activity or a null request is each answered with -1.
        MetaOpenSdk.getInstance().authorize(null, request("s", false), result::set);
        assertEquals(-1, result.get().errorCode);
        result.set(null);
        MetaOpenSdk.getInstance().authorize(game, null, result::set);
        assertEquals(-1, result.get().errorCode);
    }

    @Test
    public void forcedAppAuthWithoutThePlatformAppFails() {
        // The platform app is not installed, so isInstalled is false; with forceAppAuth set, the
        // SDK answers -200 instead of opening the web page.
        HostApp.install(app, false);
        MetaOpenSdk.getInstance().init(app, new InitParams.Builder("k").build());
        assertFalse(MetaOpenSdk.getInstance().isInstalled(app));
        authorize(request("s", true));
        assertEquals(-200, result.get().errorCode);
    }

    @Test
    public void platformAppNotGenuineIsRefusedWithANotice() {
        // A signature other than the accepted certificate, with a level that would otherwise pass,
        // isolates the signature check.
        HostApp.signature = "3082";
        HostApp.openSdkLevel = 2;
        HostApp.install(app, true);
        MetaOpenSdk.getInstance().init(app, new InitParams.Builder("k").build());
        authorize(request("s", false));
        // -300 reports the platform app as not genuine.
        assertEquals(-300, result.get().errorCode);
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal also adds a notice fragment to the game once the main looper runs, and no
        // intent is sent to the platform app.
        assertFalse(game.getFragmentManager().getFragments().isEmpty());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void platformAppBelowTheNeededLevelIsRefused() throws Exception {
        HostApp.signature = genuineCertificate();
        // Level one serves games only; an app needs level two.
        HostApp.openSdkLevel = 1;
        HostApp.install(app, true);
        MetaOpenSdk.getInstance().init(app, new InitParams.Builder("k").setSource("app").build());
        authorize(request("s", false));
        // Source app needs level two, so a genuine app at level one gets -400; the same level
        // passes for source game in the next test.
        assertEquals(-400, result.get().errorCode);
    }

    @Test
    public void platformAppAuthorizesAndItsAnswerReachesTheGame() throws Exception {
        HostApp.signature = genuineCertificate();
        HostApp.openSdkLevel = 1;
        HostApp.install(app, true);
        MetaOpenSdk.getInstance().init(app, new InitParams.Builder("key-1").setSource("game").build());
        authorize(request("state-1", false));
        // Nothing is reported yet: on this path the answer only comes back through the platform
        // app's reply.
        assertNull(result.get());

        // The request intent is addressed to the platform app's package; answerAuthorize builds
        // the reply HostApp gives for it.
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(HostApp.PACKAGE, sent.getPackage());
        Intent answer = HostApp.answerAuthorize(sent);
        // Creating AuthResponseActivity with the reply delivers the AuthResp to the game's
        // callback, and the activity finishes itself at once.
        AuthResponseActivity receiver = Robolectric.buildActivity(AuthResponseActivity.class, answer).create().get();
        assertTrue(receiver.isFinishing());
        assertTrue(result.get().isOk());
        // HostApp builds the token from app-token, the app key key-1 and the user id u-open,
        // joined with hyphens.
        assertEquals("app-token-key-1-u-open", result.get().accessToken);
        // The request's state comes back unchanged, so the game can match the answer to its
        // request.
        assertEquals("state-1", result.get().state);
    }

    @Test
    public void answersWithABadChecksumOrAnOldSessionAreRefused() throws Exception {
        HostApp.signature = genuineCertificate();
        HostApp.openSdkLevel = 2;
        HostApp.install(app, true);
        MetaOpenSdk.getInstance().init(app, new InitParams.Builder("key-1").build());
        authorize(request("s", false));
        Intent first = shadowOf(game).getNextStartedActivity();

        // Replaces the reply's checksum extra with other bytes; it no longer matches the request,
        // and the SDK answers 2.
        Intent tampered = HostApp.answerAuthorize(first).putExtra("meta_req_checksum", new byte[16]);
        Robolectric.buildActivity(AuthResponseActivity.class, tampered).create();
        assertEquals(2, result.get().errorCode);

        // A second request makes the first one's answer stale.
        result.set(null);
        authorize(request("s2", false));
        // Replays the first request's reply, which was valid when made; after the second request
        // it no longer matches the current session, so it also gets 2.
        Robolectric.buildActivity(AuthResponseActivity.class, HostApp.answerAuthorize(first)).create();
        assertEquals(2, result.get().errorCode);

        // The platform app refusing: its code is passed on.
        result.set(null);
        HostApp.authorizeCode = -4;
        authorize(request("s3", false));
        Robolectric.buildActivity(AuthResponseActivity.class, HostApp.answerAuthorize(shadowOf(game).getNextStartedActivity())).create();
        assertEquals(-4, result.get().errorCode);
        // A refusal carries no access token.
        assertNull(result.get().accessToken);
    }

    /**
     * With no platform app installed, authorize starts AuthorizeWebActivity. The helper builds it
     * from the started intent and runs setup, so the WebView loads the page.
     */
    private AuthorizeWebActivity openWebAuthorization(String appKey) {
        HostApp.install(app, false);
        MetaOpenSdk.getInstance().init(app, new InitParams.Builder(appKey).build());
        authorize(request("web-state", false));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(AuthorizeWebActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AuthorizeWebActivity.class, started).setup().get();
    }

    private static String agreeLink(String pageUrl) throws Exception {
        // Downloads the page the WebView was given from the local server and returns its first
        // href: the agree link the player would tap.
        try (InputStream in = new URL(pageUrl).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
            assertTrue(html, m.find());
            return m.group(1);
        }
    }

    @Test
    public void withoutThePlatformAppTheWebPageAuthorizes() throws Exception {
        server.addGame("web-key", "9001", "Web Game");
        AuthorizeWebActivity page = openWebAuthorization("web-key");
        WebView web = page.findViewById(ResourceUtils.getId(page, "web_view"));
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL is the server's proxy/authorization endpoint with the app key as a query
        // parameter.
        assertTrue(url, url.startsWith(server.baseUrl() + "proxy/authorization?appKey=web-key"));

        // The player agrees: the page goes to the callback URL, which the SDK reads instead of loading.
        String callback = agreeLink(url);
        // Returning true means the WebView does not navigate; the SDK parses the callback URL and
        // answers the game at that point.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        assertTrue(result.get().isOk());
        // The web token joins web-token, the app key and the game's package name, for example
        // web-token-web-key- followed by the package.
        assertEquals("web-token-web-key-" + app.getPackageName(), result.get().accessToken);
        assertEquals("web-state", result.get().state);
        assertTrue(page.isFinishing());
    }

    @Test
    public void webPageRefusalCancelAndNetworkErrorReachTheGame() throws Exception {
        // An app key the platform does not know: the page refuses, reported as -4.
        AuthorizeWebActivity page = openWebAuthorization("unknown-key");
        WebView web = page.findViewById(ResourceUtils.getId(page, "web_view"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, agreeLink(shadowOf(web).getLastLoadedUrl()));
        assertEquals(-4, result.get().errorCode);
        // The server's refusal text is passed through unchanged as errorMessage.
        assertEquals("unknown app key", result.get().errorMessage);

        // Back cancels: -3.
        result.set(null);
        page = openWebAuthorization("unknown-key");
        page.findViewById(ResourceUtils.getId(page, "iv_back")).performClick();
        assertEquals(-3, result.get().errorCode);
        assertTrue(page.isFinishing());

        // Offline: the error notice, whose button reports -6.
        result.set(null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device reads as offline, so opening the page shows an alert
        // instead of a usable page.
        shadowOf(cm).setActiveNetworkInfo(null);
        page = openWebAuthorization("unknown-key");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        // Tapping the neutral button posts the result; idling the main looper delivers it before
        // the check.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-6, result.get().errorCode);
    }
}
