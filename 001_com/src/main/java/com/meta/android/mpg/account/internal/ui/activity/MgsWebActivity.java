/*
 * Shows a web page with a title bar and a back button. start() puts a URL and a title into the
 * Intent, and setupWebView reads them back. An empty URL falls back to DEFAULT_URL in both places.
 * Link taps stay inside the WebView, and only ftp, http and https links are loaded. The activity's
 * lifecycle callbacks are forwarded to the WebView.
 */
package com.meta.android.mpg.account.internal.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.foundation.internal.ResourceUtils;

/**
 * Mgs实名认证通知页面
 */

public class MgsWebActivity extends Activity {

    private static final String TAG = MgsWebActivity.class.getSimpleName();

    /**
     * Fallback page for a null or empty URL. It is applied both in start and in setupWebView, so
     * an Intent built elsewhere without the extra still shows a page.
     */
    private static final String DEFAULT_URL = "https://webcdn.sdkvendor.example/app/userAgreement/metax/certification.html";

    /**
     * These keys are shared by start() and setupWebView(). A change to one side must be matched on
     * the other.
     */
    private static final String EXTRA_STRING_URL = "extra_string_url";
    private static final String EXTRA_STRING_TITLE = "extra_string_title";

    private WebView webView;

    /**
     * A null context returns without starting anything. A null or empty title leaves the layout's
     * own text in tvTitle.
     */
    public static void start(Context context, String url, String title) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_URL;
        }
        Intent intent = new Intent(context, MgsWebActivity.class);
        intent.putExtra(EXTRA_STRING_URL, url);
        intent.putExtra(EXTRA_STRING_TITLE, title);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as an Application or a Service.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are resolved by name at runtime through ResourceUtils. Renaming
        // those resources means updating these strings too.
        setContentView(ResourceUtils.getLayoutId(this, "mpg_account_activity_web"));
        setupWebView();
    }

    private void setupWebView() {
        String url = getIntent().getStringExtra(EXTRA_STRING_URL);
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_URL;
        }
        String title = getIntent().getStringExtra(EXTRA_STRING_TITLE);

        ImageButton backBtn = findViewById(ResourceUtils.getId(this, "ibBack"));
        TextView tvTitle = findViewById(ResourceUtils.getId(this, "tvTitle"));
        webView = findViewById(ResourceUtils.getId(this, "wvWebView"));

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        // JavaScript and DOM storage let the page's scripts run and keep state. The wide viewport
        // together with overview mode fits the page to the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isValidUrl(url)) {
                    Logger.info(new Object[]{TAG, "wvWebView loadUrl"});
                    if (view != null) {
                        view.loadUrl(url);
                    }
                    return true;
                } else {
                    Logger.info(new Object[]{TAG, "url not Http"});
                    return true;
                }
            }
        });
        webView.loadUrl(url);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private boolean isValidUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            return url.startsWith("ftp://") || url.startsWith("http://") || url.startsWith("https://");
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            // Forwarding resume and pause lets the WebView pause and resume its page work together
            // with the activity.
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history. Only when no earlier page remains does the
        // activity close.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Releases the WebView's resources. It is only called if setupWebView got as far as
            // assigning webView.
            webView.destroy();
        }
    }
}
