/*
 * Exercises the SDK's web pages under Robolectric. Each test opens MpgWebActivity, MgsWebActivity,
 * or a WebFragment added to a plain host activity. It then drives the WebView's clients through
 * Robolectric's WebView shadow and asserts on the views the page shows. A fresh server is started
 * before each test, and page URLs are built from its base URL. The open helper checks which
 * activity an intent names before building it, and idles the main looper so posted setup work has
 * run.
 */
package com.meta.android.mpg.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.ui.activity.MgsWebActivity;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.jsbridge.JsBridge;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.stubs.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The SDK's web pages: MpgWebActivity with its WebFragment, the fragment's modes, and MgsWebActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Started anew in setUp; tests build page and download URLs from its baseUrl.
     */
    private PlatformServer server;

    @Before
    public void setUp() {
        server = PlatformServer.start();
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Fails early if the intent names a different class than expected. setup() then runs the
     * activity through create, start and resume, and the idle afterwards runs whatever the page
     * posted to the main thread before the caller asserts.
     */
    private static <T extends Activity> T open(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Resolved by name through ResourceUtils, so the same lookup works on MpgWebActivity and on a
     * plain activity hosting a WebFragment; it gives null when no such view exists.
     */
    private static WebView webView(Activity activity) {
        return activity.findViewById(ResourceUtils.getId(activity, "wv_webview"));
    }

    private static TextView title(Activity activity) {
        return activity.findViewById(ResourceUtils.getId(activity, "tv_title"));
    }

    @Test
    public void agreementLinkOpensPageWithTitleAndBridge() {
        // A plain activity acts as the game, so the page's start can be read back from its shadow
        // as the next started intent.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String url = server.baseUrl() + "pages/web?title=agreement";
        MpgWebActivity.start(game, url, "用户协议");

        MpgWebActivity page = open(MpgWebActivity.class, shadowOf(game).getNextStartedActivity());
        WebView web = webView(page);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("用户协议", title(page).getText().toString());
        // The full-screen page (source 2) shows the back button; the page reaches the bridge as "MetaX".
        assertEquals(View.VISIBLE, page.findViewById(ResourceUtils.getId(page, "iv_back")).getVisibility());
        assertTrue(shadowOf(web).getJavascriptInterface("MetaX") instanceof JsBridge);

        // Finished loading: the page replaces the loading view.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // onPageStarted followed by onPageFinished, with no error between them, is the success
        // path the next assertions depend on.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, page.findViewById(ResourceUtils.getId(page, "load_status_view")).getVisibility());

        // Back with no page history closes the activity.
        page.findViewById(ResourceUtils.getId(page, "iv_back")).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void failedLoadShowsNetErrorAndRetryLoadsAgain() {
        String url = server.baseUrl() + "pages/web?title=fail";
        // The activity is started directly with only extra_url, without MpgWebActivity.start, so
        // the URL extra alone must be enough to load the page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MpgWebActivity.class).putExtra("extra_url", url);
        MpgWebActivity page = open(MpgWebActivity.class, intent);
        WebView web = webView(page);

        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // The error is reported for the main-frame request built by mainFrame, with a connect
        // error code.
        shadowOf(web).getWebViewClient().onReceivedError(web, mainFrame(url), new WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        });
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // onPageFinished still arrives after the error, yet the WebView stays hidden and the
        // net-error view is shown instead.
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(ResourceUtils.getId(page, "ll_net_error")).getVisibility());

        // Loading about:blank first means the last loaded URL can equal url again only if the
        // retry click loaded it once more.
        web.loadUrl("about:blank");
        page.findViewById(ResourceUtils.getId(page, "tv_net_error_retry")).performClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(ResourceUtils.getId(page, "pb_loading")).getVisibility());
    }

    @Test
    public void messageContentIsWrappedAndPageHidesTitleOnRequest() throws Exception {
        // A message without a link: its content is shown.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A null URL with HTML content makes the page load data instead of a link. The content is
        // wrapped into a full document that starts with a doctype and holds the content inside
        // body.
        MpgWebActivity.start(game, null, "<p>hello</p>", "消息");
        MpgWebActivity page = open(MpgWebActivity.class, shadowOf(game).getNextStartedActivity());
        WebView web = webView(page);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<!DOCTYPE html>"));
        assertTrue(html.contains("<body><p>hello</p></body>"));

        // The page asks the bridge to hide the title bar: the title height becomes 0 for this URL.
        String url = server.baseUrl() + "pages/web";
        // Makes the server page the WebView's current URL before the bridge call below.
        web.loadUrl(url);
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("MetaX");
        // The bridge takes a JSON command with a method name and a param array, and returns a JSON
        // answer whose code 200 is checked below.
        String answer = bridge.exec("{\"method\":\"setNativeTitleShow\",\"param\":[false]}");
        // Idling runs any main-thread work the bridge call queued before the answer and the title
        // layout are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, new org.json.JSONObject(answer).getInt("code"));
        View titleBar = page.findViewById(ResourceUtils.getId(page, "title_layout"));
        assertEquals(0, titleBar.getLayoutParams().height);
    }

    @Test
    public void sdkEventsCallThePage() {
        MpgWebActivity page = open(MpgWebActivity.class, new Intent(RuntimeEnvironment.getApplication(), MpgWebActivity.class)
                .putExtra("extra_url", server.baseUrl() + "pages/web?title=events"));
        WebView web = webView(page);
        // Real name verified (1001), real-name dialog closed (1100), pay done (3020).
        com.meta.android.mpg.mix.event2.EventCenter.getInstance().send(1001);
        // The shadow keeps only the last evaluated script, so each event is checked right after it
        // is sent. The idle in between lets the call to the page run first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("realNameAuthCallBack()", shadowOf(web).getLastEvaluatedJavascript());
        com.meta.android.mpg.mix.event2.EventCenter.getInstance().send(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("realNameAuthCallBack(\"close\")", shadowOf(web).getLastEvaluatedJavascript());
        com.meta.android.mpg.mix.event2.EventCenter.getInstance().send(3020);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("refreshUI()", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void previewFragmentLoadsContentInItsHost() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A fragment transaction adds into a view id, so the container gets a generated id before
        // it becomes the content view.
        android.widget.FrameLayout container = new android.widget.FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        // newContentInstance takes a URL, content and title; with an empty URL the content is what
        // the WebView loads.
        WebFragment fragment = WebFragment.newContentInstance("", "<body>vip</body>", "会员");
        // commitNow runs the transaction at once, so the fragment's views exist for the lookups
        // that follow.
        host.getFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        WebView web = webView(host);
        // Content that is already a document is loaded as it is.
        assertEquals("<body>vip</body>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("会员", title(host).getText().toString());
    }

    @Test
    public void floatBoxAndImmersiveModesLayOutTheTitle() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        android.widget.FrameLayout container = new android.widget.FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        String url = server.baseUrl() + "pages/web?title=box";

        // The float box (source 1): no back button, a 42 dp title, the page below it.
        host.getFragmentManager().beginTransaction().add(container.getId(), WebFragment.newUrlInstance(url, "福利", "h5")).commitNow();
        assertEquals(View.GONE, host.findViewById(ResourceUtils.getId(host, "iv_back")).getVisibility());
        // Layout params hold pixels. The asserted numbers match the dp values because
        // Robolectric's default screen is mdpi, where 1 dp is 1 px.
        assertEquals(42, host.findViewById(ResourceUtils.getId(host, "title_layout")).getLayoutParams().height);
        assertEquals(42, ((android.widget.FrameLayout.LayoutParams) host.findViewById(ResourceUtils.getId(host, "fL_parent_web")).getLayoutParams()).topMargin);
        assertEquals(url, shadowOf(webView(host)).getLastLoadedUrl());

        // Immersive (source 3): a 50 dp title laid over the page.
        host.getFragmentManager().beginTransaction().replace(container.getId(), WebFragment.newInstance(url, null, "沉浸", 3)).commitNow();
        // replace removes the float-box fragment, so these lookups find only the immersive
        // fragment's views. If both were in the container, findViewById would return the first
        // match.
        assertEquals(View.VISIBLE, host.findViewById(ResourceUtils.getId(host, "iv_back")).getVisibility());
        assertEquals(50, host.findViewById(ResourceUtils.getId(host, "title_layout")).getLayoutParams().height);
        assertEquals(0, ((android.widget.FrameLayout.LayoutParams) host.findViewById(ResourceUtils.getId(host, "fL_parent_web")).getLayoutParams()).topMargin);

        // A larger system font leaves the title's height in dp as it is.
        RuntimeEnvironment.setFontScale(1.3f);
        // The activity is built after setFontScale so its configuration carries the 1.3 scale. A
        // height in sp would come to 1.3 × 50 = 65, so 50 shows the font scale is not applied.
        Activity large = Robolectric.buildActivity(Activity.class).setup().get();
        large.setContentView(new android.widget.FrameLayout(large));
        large.getFragmentManager().beginTransaction().add(android.R.id.content, WebFragment.newInstance(url, null, "沉浸", 3)).commitNow();
        assertEquals(50, large.findViewById(ResourceUtils.getId(large, "title_layout")).getLayoutParams().height);
    }

    @Test
    public void fileChooserAndDownloadsGoToOtherApps() {
        String url = server.baseUrl() + "pages/web?title=upload";
        MpgWebActivity page = open(MpgWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MpgWebActivity.class).putExtra("extra_url", url));
        WebView web = webView(page);

        // The page's file input opens a picker; its answer goes back to the page.
        final Uri[][] picked = new Uri[1][];
        final Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Returning true means the client has taken the chooser request. It then starts the intent
        // from createIntent for a result.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> picked[0] = value,
                new android.webkit.WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return pick; }
                }));
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        // The action is GET_CONTENT, so the intent the page started is the one createIntent
        // returned, not a wrapped chooser.
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        // (Robolectric has no WebView provider to parse a picked file, so the player backs out: the page hears null.)
        picked[0] = new Uri[0];
        // receiveResult delivers the cancelled result to the page's onActivityResult, matched to
        // the request it started.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);

        // A download is handed to the system.
        shadowOf(web).getDownloadListener().onDownloadStart(server.baseUrl() + "files/a.apk", "ua", "", "application/vnd.android.package-archive", 10);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The listener's download URL is handed on unchanged as the view intent's data.
        assertEquals(server.baseUrl() + "files/a.apk", download.getDataString());
    }

    @Test
    public void pageSurvivesRecreation() {
        String url = server.baseUrl() + "pages/web?title=rotate";
        // setup brings the page to resumed, so recreate has a live activity to save and rebuild.
        org.robolectric.android.controller.ActivityController<MpgWebActivity> controller = Robolectric.buildActivity(MpgWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MpgWebActivity.class).putExtra("extra_url", url)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // A rotation recreates the activity: the restored page finds its container again.
        MpgWebActivity page = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(webView(page));
    }

    @Test
    public void realNameNoticeOpensMgsWebActivity() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String url = server.baseUrl() + "pages/web?title=realname";
        // MgsWebActivity uses its own layout, and its views go by other names (wvWebView, tvTitle,
        // ibBack) than MpgWebActivity's.
        MgsWebActivity.start(game, url, "实名认证");
        MgsWebActivity page = open(MgsWebActivity.class, shadowOf(game).getNextStartedActivity());
        WebView web = page.findViewById(ResourceUtils.getId(page, "wvWebView"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("实名认证", ((TextView) page.findViewById(ResourceUtils.getId(page, "tvTitle"))).getText().toString());
        page.findViewById(ResourceUtils.getId(page, "ibBack")).performClick();
        assertTrue(page.isFinishing());

        // Without a URL it opens the default notice, over https.
        MgsWebActivity.start(game, null, "实名认证");
        // getNextStartedActivity takes starts in order, so this reads the second start rather than
        // the first page again.
        MgsWebActivity notice = open(MgsWebActivity.class, shadowOf(game).getNextStartedActivity());
        WebView noticeWeb = notice.findViewById(ResourceUtils.getId(notice, "wvWebView"));
        // Only the scheme is checked, so the default notice address itself may change without
        // breaking the test.
        assertTrue(shadowOf(noticeWeb).getLastLoadedUrl().startsWith("https://"));
    }

    /**
     * A main-frame GET request for onReceivedError: it reports the failure as the page's own
     * rather than a subresource's, and its other getters return fixed values and no headers.
     */
    private static WebResourceRequest mainFrame(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
