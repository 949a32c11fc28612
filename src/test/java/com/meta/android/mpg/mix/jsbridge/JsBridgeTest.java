/*
 * Drives the bridge object that the SDK web page registers on its WebView under "MetaX", calling
 * exec with JSON requests the way page script would. Each test starts a fresh PlatformServer,
 * opens MpgWebActivity on a page of that server, and pulls the bridge out of the shadow WebView.
 * Synchronous answers are JSON objects with a code and data. Asynchronous results come back as
 * scripts evaluated in the WebView. Side effects are checked on the clipboard, toasts, started
 * activities, dialogs and the server's recorded requests and orders.
 */
package com.meta.android.mpg.mix.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.stubs.PlatformServer;
import com.meta.android.mpg.web.MpgWebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The page bridge "MetaX", called as a page in the SDK's web page calls it; answers reach the page as JSON. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /**
     * Fresh per test; its requests list and orders map are read to see what the bridge sent.
     */
    private PlatformServer server;
    private MpgWebActivity page;
    private WebView web;
    private JsBridge bridge;

    @Before
    public void setUp() {
        // Started first because its baseUrl forms the page URL passed to MpgWebActivity.start.
        server = PlatformServer.start();
        AppContext.init(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MpgWebActivity.start(game, server.baseUrl() + "pages/web?title=bridge", "bridge");
        // Under Robolectric, start only records the intent on the game activity, so the page is
        // built from that intent and receives the same extras.
        Intent started = shadowOf(game).getNextStartedActivity();
        page = Robolectric.buildActivity(MpgWebActivity.class, started).setup().get();
        web = page.findViewById(ResourceUtils.getId(page, "wv_webview"));
        // getJavascriptInterface returns Object, hence the cast; a null here means no bridge was
        // registered under that name.
        bridge = (JsBridge) shadowOf(web).getJavascriptInterface("MetaX");
        // Runs work the page posted during setup before any test calls exec.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A non-JSON answer throws here and fails the test, so each call through answer also checks
     * the answer's shape.
     */
    private static JSONObject answer(String json) throws Exception {
        return new JSONObject(json);
    }

    /** The script the SDK last ran in the page, once the worker and main thread have run it. */
    private String lastScript() throws InterruptedException {
        // Polls up to 200 times at 10 ms, about two seconds, running the main looper each round.
        // It stops at the first recorded script, so a script left from an earlier call in the same
        // test would be returned at once. It returns null if nothing was evaluated.
        for (int i = 0; i < 200 && shadowOf(web).getLastEvaluatedJavascript() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void execDispatchesToBridgeMethods() throws Exception {
        // getAppChannel answers at once with code 200 and the channel the stub app reports in
        // data.
        JSONObject channel = answer(bridge.exec("{\"method\":\"getAppChannel\"}"));
        assertEquals(200, channel.getInt("code"));
        assertEquals("intermodal", channel.getString("data"));

        bridge.exec("{\"method\":\"saveValue\",\"param\":[\"level\",\"7\"]}");
        // The stored value comes back as it is, as from a direct MetaX.getCacheValue call.
        assertEquals("7", bridge.exec("{\"method\":\"getCacheValue\",\"param\":[\"level\"]}"));

        // The clipboard write is posted to the main thread, hence the idle before reading the
        // primary clip.
        bridge.exec("{\"method\":\"copyTextToClipboard\",\"param\":[\"gift-code\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gift-code", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        bridge.exec("{\"method\":\"toast\",\"param\":[\"saved\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageAnalyticsReachThePushEndpointAndVersionIsAtLeastThreeMillion() throws Exception {
        // Only requests recorded after this index are searched, so events from setup cannot match.
        int from = server.requests.size();
        // The third parameter is a JSON string of extra fields, escaped once for Java and once for
        // the outer JSON; its "button" field is expected flattened into the logged event.
        bridge.exec("{\"method\":\"nativeAnalytics\",\"param\":[\"event_web_click\",\"click\",\"{\\\"button\\\":\\\"buy\\\"}\"]}");
        java.util.Map<?, ?> event = null;
        // Analytics leave off the main thread, so this polls up to 200 rounds of 25 ms, about five
        // seconds.
        for (int i = 0; i < 200 && event == null; i++) {
            for (int j = from; j < server.requests.size() && event == null; j++) {
                PlatformServer.Request r = server.requests.get(j);
                // The "log" body may be a list or a single object; a non-matching path yields
                // null, wrapped as a one-element list that the Map check skips.
                Object log = "in_purchase/intermodal".equals(r.path) ? r.json.get("log") : null;
                for (Object e : log instanceof java.util.List ? (java.util.List<?>) log : java.util.Collections.singletonList(log)) {
                    if (e instanceof java.util.Map && "event_web_click".equals(((java.util.Map<?, ?>) e).get("pd_kind"))) {
                        event = (java.util.Map<?, ?>) e;
                    }
                }
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(event);
        assertEquals("buy", event.get("button"));

        assertTrue(answer(bridge.exec("{\"method\":\"getAppVersionCode\"}")).getInt("data") >= 3000000);
    }

    @Test
    public void userInfoAndBaseParamsCarryTheStoredSession() throws Exception {
        // The login chain stores the account and the game token here.
        PrefsUtil.putString2(page, "meta_account_info", "{\"uuid\":\"u-web\",\"sessionId\":\"s-web\",\"nickname\":\"Web\"}");
        // The token key is built from the uuid the account manager reports after reading the
        // stored account, not from the literal.
        String uuid = AccountManager.getInstance().getAccount().uuid;
        PrefsUtil.putString2(page, "meta_game_token_" + uuid, "token-" + uuid);

        // data holds a JSON string, so it is parsed a second time.
        JSONObject user = new JSONObject(answer(bridge.exec("{\"method\":\"getUserInfo\"}")).getString("data"));
        assertEquals(uuid, user.getString("uid"));
        assertEquals("token-" + uuid, user.getString("token"));
        assertEquals(uuid, answer(bridge.exec("{\"method\":\"getUserUUID\"}")).getString("data"));
        JSONObject params = new JSONObject(answer(bridge.exec("{\"method\":\"getBaseParams\"}")).getString("data"));
        assertEquals("token-" + uuid, params.getString("Authorization"));
    }

    @Test
    public void asyncCallReturnsThroughThePageCallback() throws Exception {
        // With asyncCallback the call answers 302 at once. The result later arrives as the script
        // onValue(<answer json>).
        JSONObject pending = answer(bridge.exec("{\"method\":\"getAppChannel\",\"asyncCallback\":\"onValue\"}"));
        assertEquals(302, pending.getInt("code"));
        String script = lastScript();
        assertTrue(script, script.startsWith("onValue("));
        // Strips the "onValue(" prefix and the closing parenthesis, leaving the answer's JSON.
        JSONObject result = new JSONObject(script.substring("onValue(".length(), script.length() - 1));
        assertEquals("intermodal", result.getString("data"));
    }

    @Test
    public void badRequestsAndUnknownMethodsAreRefused() throws Exception {
        // 501 covers an empty, unparsable or method-less request; 502 covers a name the bridge
        // cannot dispatch.
        assertEquals(501, answer(bridge.exec("")).getInt("code"));
        assertEquals(501, answer(bridge.exec("not json")).getInt("code"));
        assertEquals(501, answer(bridge.exec("{\"param\":[]}")).getInt("code"));
        assertEquals(502, answer(bridge.exec("{\"method\":\"noSuchMethod\"}")).getInt("code"));
        // A known method with the wrong arguments fails the same way.
        assertEquals(502, answer(bridge.exec("{\"method\":\"goDetail\",\"param\":[]}")).getInt("code"));
    }

    @Test
    public void hostGoesBackOpensPagesAndAlerts() throws Exception {
        // No page history: the page hears goBackResult("failed").
        bridge.exec("{\"method\":\"goBack\"}");
        assertEquals("goBackResult(\"failed\")", lastScript());

        // A detail link opens a new SDK page with the source marked.
        bridge.exec("{\"method\":\"goDetail\",\"param\":[\"" + server.baseUrl() + "pages/web?id=3\"]}");
        // goDetail starts the new page from the current page, so the intent is read from page, not
        // game.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MpgWebActivity.class.getName(), next.getComponent().getClassName());
        // The URL already has a query, so source=sdk is joined with "&".
        assertEquals(server.baseUrl() + "pages/web?id=3&source=sdk", next.getStringExtra("extra_url"));

        bridge.exec("{\"method\":\"showTextTipsDialog\",\"param\":[\"notice\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment alert = firstDialog();
        assertNotNull(alert);
        assertEquals("notice", ((android.widget.TextView) alert.getView().findViewById(ResourceUtils.getId(page, "tv_content"))).getText().toString());
    }

    @Test
    public void closeActivityClosesThePageShowingThatUrl() throws Exception {
        // The main looper is run before checking, as the close is expected to happen in posted
        // work.
        bridge.exec("{\"method\":\"closeActivity\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void memberPayThatIsNotPaidTellsThePage() throws Exception {
        PrefsUtil.putString2(page, "meta_account_info", "{\"uuid\":\"u-web\",\"sessionId\":\"s-web\"}");
        // Counted before paying so exactly one new order can be required.
        int before = server.orders.size();
        // Alipay (1): the server creates the member order, the pay stand-in answers cancelled.
        String answer = bridge.exec("{\"method\":\"startPay\",\"param\":[1,\"vip_month\",600,\"VIP\",\"1\",\"\",\"\",\"\"]}");
        // The pay call itself answers 200; the pay outcome reaches the page separately as the
        // paysuccess script, -1 here.
        assertEquals(200, answer(answer).getInt("code"));
        assertEquals("paysuccess(-1)", lastScript());
        assertEquals(before + 1, server.orders.size());
        boolean found = false;
        // Finds the order by product code and checks that the amount from param index 2 (600) was
        // stored and that it stays unpaid.
        for (java.util.Map<String, Object> order : server.orders.values()) {
            if ("vip_month".equals(order.get("productCode"))) {
                found = true;
                assertEquals(600, ((Number) order.get("payAmount")).intValue());
                assertEquals(false, order.get("paid"));
            }
        }
        assertTrue(found);
    }

    /**
     * Searches the page's framework FragmentManager, not a support one, and returns the first
     * DialogFragment or null.
     */
    private DialogFragment firstDialog() {
        for (android.app.Fragment f : page.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                return (DialogFragment) f;
            }
        }
        return null;
    }
}
