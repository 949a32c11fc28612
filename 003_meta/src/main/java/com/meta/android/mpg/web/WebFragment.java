/*
 * Hosts a web page in a fragment, loading either inline HTML content or a resolved URL beneath a
 * title bar whose height and corners depend on where the fragment was opened. The static factories
 * pack the arguments, and onCreate reads them back. onViewCreated then binds the views, lays out
 * the title, installs the WebView clients and the JS bridge, and starts the load. Page and
 * progress callbacks switch between the loading, error and web views through the shared loadFailed
 * flag. EventCenter listeners are added in onCreateView and removed in onDestroyView; they call
 * page JavaScript, toggle the title for the current URL, or trigger back handling, which tries
 * WebView history before closing the host.
 */
package com.meta.android.mpg.web;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.meta.android.mpg.assistant.model.MenuType;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.view.CommonTitleLayout;
import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.foundation.view.RoundedWebView;
import com.meta.android.mpg.mix.event2.Event;
import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.event2.EventListener;
import com.meta.android.mpg.mix.floatingball.FloatingBallManager;
import com.meta.android.mpg.mix.floatingball.MoreRecGameCallback;
import com.meta.android.mpg.mix.jsbridge.JsBridge;
import com.meta.android.mpg.mix.jsbridge.JsBridgeHost;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.tracking.PageTracker;
import com.meta.android.mpg.mix.url.SdkConfig;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.mix.webclient.FileChooserClient;
import com.meta.android.mpg.mix.webclient.SdkWebViewClient;
import com.meta.android.mpg.mix.webclient.WebViewHelper;

import java.util.HashMap;

public class WebFragment extends Fragment implements EventListener {
    private String url;
    private String menuTitle;
    private String content;
    private CommonTitleLayout titleLayout;
    private LoadStatusView loadStatusView;
    private RoundedWebView webView;
    private FrameLayout webContainer;
    private FileChooserClient chromeClient;

    /**
     * 1：盒子浮窗
     * 3：沉浸式盒子
     * 4：预览H5页面
     */
    private int typeFrom = 1;

    /**
     * 从 url 进来的，存储是否显示标题
     */
    private HashMap<String, Boolean> urlTitleVisibility;
    /**
     * Set by onError and cleared at every page start; the progress and finish callbacks reveal the
     * WebView only while it is false, so a later callback cannot cover the error screen with a
     * broken page.
     */
    private boolean loadFailed = false;

    private JsBridgeHost jsBridge;
    private MoreRecGameCallback hostListener;

    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TITLE = "extra_menu_title";
    private static final String EXTRA_TYPE_FROM = "EXTRA_TYPE_FROM";
    private static final String EXTRA_CONTENT = "EXTRA_CONTENT";
    private static final String EXTRA_SHOW_TITLE_LAYOUT = "EXTRA_SHOW_TITLE_LAYOUT";
    private static final String EXTRA_MENU_TYPE = "EXTRA_MENU_TYPE";
    /**
     * Defaults to the H5 type when no menu type argument is present; only the LECOIN type changes
     * behaviour, by reloading in onResume.
     */
    private String menuType = MenuType.H5.getType();

    /**
     * Title visibility taken from the arguments; it is the fallback whenever the current URL has
     * no entry in urlTitleVisibility.
     */
    private boolean titleLayoutVisible;


    /**
     * Empty strings are left out of the bundle, so readArguments falls back to its defaults (null
     * url, empty title and content, H5 menu type). The source and title flag are always stored.
     */
    private static WebFragment createInstance(String url, String content, String title, int from, String type, boolean showTitle) {
        WebFragment fragment = new WebFragment();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(url)) {
            bundle.putString(EXTRA_URL, url);
        }

        if (!TextUtils.isEmpty(title)) {
            bundle.putString(EXTRA_TITLE, title);
        }
        if (!TextUtils.isEmpty(content)) {
            bundle.putString(EXTRA_CONTENT, content);
        }
        if (!TextUtils.isEmpty(type)) {
            bundle.putString(EXTRA_MENU_TYPE, type);
        }
        bundle.putInt(EXTRA_TYPE_FROM, from);
        bundle.putBoolean(EXTRA_SHOW_TITLE_LAYOUT, showTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * URL pages opened this way use source 1 (box floating window) with the title bar shown.
     */
    public static WebFragment newUrlInstance(String url, String title, String type) {
        return createInstance(url, null, title, 1, type, true);
    }

    /**
     * 预览模式调用 h5
     */
    public static WebFragment newContentInstance(String url, String content, String title) {
        // Preview mode uses source 4. Both url and content are stored, but loadContent prefers
        // content when it is non-empty.
        return createInstance(url, content, title, 4, null, true);
    }

    /**
     * @param from 位置来源
     */

    public static WebFragment newInstance(String url, String content, String title, int from) {
        // Lets the caller pick the source, while the title bar still starts visible and no menu
        // type is set.
        return createInstance(url, content, title, from, null, true);
    }


    /**
     * 站点来源
     */
    private void applyTypeSettings() {

        // Sources 1 and 3 each report their own show event; any other source reports nothing.
        if (typeFrom == 1) {
            EventReporter.reportBoxWebShow(menuTitle);
        } else if (typeFrom == 3) {
            EventReporter.reportImmersiveBoxShow();
        }
    }


    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) return;

        // Runs only when arguments exist, so a fragment created without the factories keeps the
        // field defaults, including typeFrom 1.
        url = resolveUrl(arguments.getString(EXTRA_URL));
        titleLayoutVisible = arguments.getBoolean(EXTRA_SHOW_TITLE_LAYOUT, true);
        menuTitle = arguments.getString(EXTRA_TITLE, "");
        content = arguments.getString(EXTRA_CONTENT, "");
        // getInt has no default here and would give 0 if the key were missing, but every factory
        // stores this key.
        typeFrom = arguments.getInt(EXTRA_TYPE_FROM);
        menuType = arguments.getString(EXTRA_MENU_TYPE, MenuType.H5.getType());
    }

    /**
     * 解析完整url
     */
    private String resolveUrl(String urlWithHost) {
        // Only strings that WebViewHelper classifies as web URLs are passed to SdkConfig for
        // resolution; anything else, including null, is returned unchanged.
        return WebViewHelper.isWebUrl(urlWithHost) ? SdkConfig.getInstance().resolveUrl(urlWithHost) : urlWithHost;
    }

    /**
     * 保存每个 url 的标题栏显示状态
     */
    private void setUrlTitleVisibility(String url, boolean visible) {
        // The map is created lazily on the first override and dropped again by clearUrlVisibility
        // when the view is destroyed.
        if (urlTitleVisibility == null) {
            urlTitleVisibility = new HashMap<>();
        }
        urlTitleVisibility.put(url, visible);
    }

    /**
     * 判断某个 url 是否应显示标题
     */
    private boolean isTitleVisible(String url) {
        // An override applies only to a non-empty network (http or https) URL that has an entry.
        // Any other page, or a URL with no recorded override, falls back to titleLayoutVisible.
        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)
                && urlTitleVisibility != null && urlTitleVisibility.containsKey(url)) {
            // Unboxing cannot meet null because containsKey passed and setUrlTitleVisibility only
            // stores primitive booleans.
            return urlTitleVisibility.get(url);
        }
        return titleLayoutVisible;
    }

    /**
     * Back goes through three tiers in order: WebView history, then finishing an MpgWebActivity
     * host, then a source-specific close. Source 1 hides the floating ball, and source 4 pops the
     * parent with 100 if it implements the callback. Other sources do nothing once history runs
     * out.
     */
    private void handleBack() {
        if (goBackIfPossible()) {
            return;
        }
        if (getActivity() instanceof MpgWebActivity) {
            getActivity().finish();
            return;
        }
        if (typeFrom == 1) {
            FloatingBallManager.getInstance().hide();
        } else if (typeFrom == 4 && hostListener != null) {
            hostListener.pop(100);
        }
    }

    private void bindViews() {
        // getView() must already be non-null, so this can only run from onViewCreated or later.
        titleLayout = getView().findViewById(ResourceUtils.getId("title_layout"));
        titleLayout.setActionCallback(new CommonTitleLayout.Callback() {
            @Override
            public void onBack() {
                handleBack();
            }

            @Override
            public void onClose() {
            }
        });
        loadStatusView = getView().findViewById(ResourceUtils.getId("load_status_view"));
        webView = getView().findViewById(ResourceUtils.getId(getView().getContext(), "wv_webview"));
        webContainer = getView().findViewById(ResourceUtils.getId("fL_parent_web"));
    }

    /**
     * 核心布局方法：根据标题可见性动态调整标题栏和 WebView 的位置与圆角
     *
     * @param titleHeight          标题栏高度（显示时为实际高度，隐藏时为 0）
     * @param isTransparentTitle 是否为透明标题（沉浸式）
     */
    private void applyTitleLayout(int titleHeight, boolean isTransparentTitle) {
        // 设置标题栏高度
        FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) titleLayout.getLayoutParams();
        // A height of 0 collapses the bar. For example, source 1 with the title shown gives a 42dp
        // bar and a 42dp container margin.
        titleParams.height = titleHeight;
        titleLayout.setLayoutParams(titleParams);

        // 设置 WebView 容器顶部边距
        FrameLayout.LayoutParams webParams = (FrameLayout.LayoutParams) webContainer.getLayoutParams();
        // With the transparent title of source 3, the web content starts at the top and sits under
        // the bar instead of below it.
        webParams.topMargin = isTransparentTitle ? 0 : titleHeight;
        webContainer.setLayoutParams(webParams);

        // 更新 WebView 圆角
        applyCornerRadius(titleHeight);
    }

    /**
     * 圆角应用规则：
     *  - 标题显示（titleHeight > 0）且非沉浸式：顶部无圆角，底部有圆角
     *  - 标题隐藏（titleHeight == 0）且非沉浸式：顶部和底部都有圆角
     *  - 沉浸式：无圆角
     */

    private void applyCornerRadius(int titleHeight) {
        // Worked cases: for source 1 with the title shown, top is 0 and bottom is 14dp. With the
        // title hidden, both are 14dp. For source 2 or 3, both are 0.
        int cornerDp = 14;
        int cornerPx = ScreenUtils.dpToPx(getActivity(), cornerDp);

        // 顶部圆角：仅当标题隐藏时才有圆角，但沉浸式例外（沉浸式顶部始终无圆角）
        int topRadius = (titleHeight == 0) ? cornerPx : 0;
        if (isImmersiveType()) {
            topRadius = 0;
        }

        // 底部圆角：沉浸式时为 0，否则始终有圆角
        int bottomRadius = isImmersiveType() ? 0 : cornerPx;

        webView.setCornerRadius(topRadius, bottomRadius);
    }

    /**
     * 是否为沉浸式类型（typeFrom == 2 或 3）
     */
    private boolean isImmersiveType() {
        // The immersive check covers both 2 and 3, but only 3 also counts as a transparent title
        // in hasTransparentTitle.
        return typeFrom == 2 || typeFrom == 3;
    }

    /**
     * 初始化标题文字和背景
     */
    private void setupTitle() {
        titleLayout.setTitle(menuTitle);
        // Immersive sources use a plain white background, and the others use the variant with 14dp
        // rounded top corners so the bar matches the WebView corners.
        titleLayout.setBackgroundResource(ResourceUtils.getDrawableId(
                isImmersiveType() ? "mpg_shape_white" : "mpg_shape_white_top_corner_14"));
        // 返回按钮：盒子窗口（type=1）不显示，其他显示
        titleLayout.setBackBtnVisible(typeFrom != 1);
        // 根据当前 titleLayoutVisible 设置初始布局
        int titleHeight = titleLayoutVisible ? getTitleHeight() : 0;
        // Only the initial layout comes from the arguments; onPageFinished and event 1006 later
        // re-apply it per page.
        applyTitleLayout(titleHeight, hasTransparentTitle());
    }

    /**
     * 获取标题栏高度（px）
     */
    private int getTitleHeight() {
        // The bar is 42dp for the box window (source 1) and 50dp for every other source.
        return ScreenUtils.dpToPx(getActivity(), typeFrom == 1 ? 42 : 50);
    }

    /**
     * 是否为透明标题（沉浸式 type=3）
     */
    private boolean hasTransparentTitle() {
        return typeFrom == 3;
    }

    private void initWebView() {
        WebViewHelper.attach(webView);

        chromeClient = new FileChooserClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The page is revealed as soon as progress reaches 80, before onPageFinished,
                // unless an error has already been flagged for this load.
                if (newProgress >= 80 && loadFailed == false) {
                    showWebView();
                }
            }
        };
        webView.setWebChromeClient(chromeClient);

        // 页面加载回调
        SdkWebViewClient client = new SdkWebViewClient(new SdkWebViewClient.Callback() {
            @Override
            public void onPageStart(String url) {
                // Clearing the flag per page start means an earlier failure does not keep a new
                // navigation hidden.
                loadFailed = false;
                showLoading();
            }

            @Override
            public void onPageFinished(String url) {

                // Title visibility is recomputed for every finished page, so per-URL overrides
                // apply again when the user navigates back to that URL.
                setTitleLayoutVisible(isTitleVisible(url));
                if (!loadFailed) {
                    showWebView();
                }
            }

            @Override
            public void onError(String url) {
                loadFailed = true;
                showError();
                // This reports the fragment's resolved starting url field, not the url parameter
                // of the failing request.
                SdkConfig.getInstance().reportOldUrl(WebFragment.this.url);
            }
        });
        webView.setWebViewClient(client);

        //下载监听
        webView.setDownloadListener(new com.meta.android.mpg.mix.webclient.DownloadListener());

        // The JsBridgeHost holds the activity and WebView. The JsBridge wrapping it is what page
        // scripts reach under the name MetaX; the local variable shadows the field of the same
        // name.
        jsBridge = new JsBridgeHost(getActivity(), webView);
        JsBridge jsBridge = new JsBridge(webView, this.jsBridge);
        webView.addJavascriptInterface(jsBridge, "MetaX");

    }

    private String wrapHtml(String htmlContent) {
        // Empty input and input that already contains the literal lowercase tag "<body>" are
        // returned unchanged; a body tag with attributes does not match this check.
        if (TextUtils.isEmpty(htmlContent) || htmlContent.contains("<body>")) {
            return htmlContent;
        }
        String format = "<!DOCTYPE html><html lang=\"en\"><head>" +
                "    <meta charset=\"UTF-8\">" +
                "    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
                "    <title>Document</title></head><body>%s</body></html>";
        // The content is passed as a format argument, not as the format string, so percent signs
        // inside it are copied as they are.
        return String.format(format, htmlContent);
    }


    /**
     * Content takes priority over url. Content is loaded with a null base URL, and only the url
     * branch shows the loading indicator itself; the content branch relies on onPageStart.
     */
    private void loadContent() {
        if (!TextUtils.isEmpty(content)) {
            LogUtils.d("content:%s", content);
            webView.loadDataWithBaseURL(null, wrapHtml(content), "text/html", "UTF-8", null);
        } else if (!TextUtils.isEmpty(url)) {
            LogUtils.d("url:%s", url);
            webView.loadUrl(url);
            loadStatusView.showLoading();
        } else {
            LogUtils.d("content和url都为空");
        }
    }

    private Runnable errorRunnable = new Runnable() {
        public void run() {
            showError();
        }
    };

    private void retryLoad() {
        // Any pending delayed error is removed first, so repeated retry taps do not stack several
        // error posts.
        ThreadUtil.getHandler().removeCallbacks(errorRunnable);
        if (NetworkUtil.isNetworkAvailable()) {
            showLoading();
            webView.loadUrl(url);
        } else {
            showLoading();
            // When offline, the loading state is shown briefly and then replaced by the error view
            // 200 ms later, which gives visible feedback for the tap.
            ThreadUtil.getHandler().postDelayed(errorRunnable, 200);
        }
    }

    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        loadStatusView.setVisibility(View.GONE);
    }

    /**
     * The WebView's visibility is left as it is, so a page that was already shown stays under the
     * overlay while a new one loads.
     */
    private void showLoading() {
        loadStatusView.showLoading();
        loadStatusView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        loadStatusView.showNetError();
        loadStatusView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    private void reloadIfLecoin() {
        // For the LECOIN menu type the page reloads on every resume, including the first resume
        // right after the initial load.
        if (menuType.equals(MenuType.LECOIN.getType())) {
            webView.reload();
        }
    }

    private void clearUrlVisibility() {
        if (urlTitleVisibility != null) {
            urlTitleVisibility.clear();
            urlTitleVisibility = null;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hostListener is only set when the parent fragment implements the callback; handleBack
        // uses it for source 4.
        if (getParentFragment() instanceof MoreRecGameCallback) {
            hostListener = (MoreRecGameCallback) getParentFragment();
        }
        // Arguments must be read first, because the show report depends on typeFrom and menuTitle.
        readArguments();
        applyTypeSettings();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // These registrations are paired one-for-one with the removals in onDestroyView, so each
        // view lifecycle adds and removes the listeners once.
        EventCenter.getInstance().addSpecificListener(1001, this);
        EventCenter.getInstance().addSpecificListener(1006, this);
        EventCenter.getInstance().addSpecificListener(1007, this);
        EventCenter.getInstance().addSpecificListener(1100, this);
        EventCenter.getInstance().addSpecificListener(3020, this);

        return inflater.inflate(ResourceUtils.getLayoutId("mpg_assistant_fragment_free_skin"), container, false);
    }

    @Override
    public void onEvent(@NonNull Event event) {
        int eventId = event.getId();
        Object data = event.getData();
        LogUtils.d("webFragment event id:" + eventId);
        // Event 1001 calls the page function realNameAuthCallBack with no argument, 1100 calls it
        // with "close", and 3020 calls refreshUI.
        if (eventId == 1001 && webView != null) {
            WebViewHelper.callJs(webView, "realNameAuthCallBack");

        } else if (eventId == 1006) {
            if (data == null || !(data instanceof Bundle)) {
                return;
            }
            Bundle bundle = (Bundle) data;
            boolean visible = bundle.getBoolean("EXTRA_SHOW_TITLE_LAYOUT", true);
            String url = bundle.getString("EXTRA_URL");
            // Events 1006 and 1007 act only when the bundle's URL exactly equals the URL currently
            // loaded, so events meant for other pages are ignored.
            if (webView == null || TextUtils.isEmpty(url) || !TextUtils.equals(url, webView.getUrl())) {
                return;
            }
            if (webView != null) {
                // The choice is stored under the current URL so that the next onPageFinished for
                // that URL keeps it instead of reverting to the default.
                setUrlTitleVisibility(webView.getUrl(), visible);
            }
            setTitleLayoutVisible(visible);

        } else if (eventId == 1007) {
            if (data == null || !(data instanceof Bundle)) {
                return;
            }
            Bundle bundle1 = (Bundle) data;
            String url = bundle1.getString("EXTRA_URL");
            if (webView == null || TextUtils.isEmpty(url) || !TextUtils.equals(url, webView.getUrl())) {
                return;
            }
            handleBack();
        } else if (eventId == 1100) {
            WebViewHelper.callJs(webView, "realNameAuthCallBack", "close");

        } else if (eventId == 3020) {
            WebViewHelper.callJs(webView, "refreshUI");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        setupTitle();

        // A plain retry reloads url directly, while a network retry goes through retryLoad, which
        // checks connectivity first.
        loadStatusView.setOnActionCallBack(new LoadStatusView.Callback() {
            @Override
            public void onRetry() {
                webView.loadUrl(url);
            }

            @Override
            public void onNetRetry() {
                retryLoad();
            }
        });
        // The clients must be installed before loadContent so that the first load already reports
        // start, progress and errors.
        initWebView();
        loadContent();
    }

    /**
     * 切换标题栏显示/隐藏
     */
    public void setTitleLayoutVisible(boolean visible) {
        // Returns early when called before the views are bound, such as from an event that arrives
        // before onViewCreated.
        if (titleLayout == null) return;
        int titleHeight = visible ? getTitleHeight() : 0;
        applyTitleLayout(titleHeight, hasTransparentTitle());
    }

    /**
     * Returns true when the back press was consumed by WebView history; callers use false to
     * decide whether to close the page.
     */
    public boolean goBackIfPossible() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // WebViewHelper.resume runs before the LECOIN reload, and pause runs before super.onPause,
        // so the WebView state follows the fragment's visible period.
        WebViewHelper.resume(webView);
        PageTracker.getInstance().recordPageStart(menuTitle);
        LogUtils.i("WebFragment", "onResume.......", webView, url);
        reloadIfLecoin();
    }

    @Override
    public void onPause() {
        WebViewHelper.pause(webView);
        super.onPause();
        LogUtils.i("WebFragment", "onPause.......", webView, url);
        PageTracker.getInstance().recordPageEnd(menuTitle);
    }


    @Override
    public void onDestroyView() {
        // Per-URL title choices are discarded with the view, so a recreated view starts again from
        // the argument default.
        clearUrlVisibility();
        EventCenter.getInstance().removeSpecificListener(1001, this);
        EventCenter.getInstance().removeSpecificListener(1006, this);
        EventCenter.getInstance().removeSpecificListener(1007, this);
        EventCenter.getInstance().removeSpecificListener(1100, this);
        EventCenter.getInstance().removeSpecificListener(3020, this);
        // The WebView is released after the listeners are removed, so no event reaches a released
        // WebView through this fragment.
        WebViewHelper.release(webView);
        LogUtils.i("WebFragment", "onDestroyView.......", webView, url);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i("WebFragment", "onDestroy......." + url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i("WebFragment", "onActivityresult.......");
        // Results of file-chooser intents are forwarded to the chrome client; it is null until
        // initWebView has run.
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }
}
