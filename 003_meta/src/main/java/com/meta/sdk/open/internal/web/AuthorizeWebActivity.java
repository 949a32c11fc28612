/*
 * Hosts a web authorization page in a WebView and turns the redirect it ends on into an AuthResp
 * handed to AuthCallbackHolder. onCreate reads the URL that start put in the intent, then
 * initViews wires the back button, configures the WebView and loads the page if the network is up.
 * The WebViewClient intercepts each navigation: URLs that AuthResultParser recognizes are parsed,
 * delivered and the activity finishes, while other URLs are reloaded in the same WebView only when
 * online. The shared fields pageLoading, errorCode and webLoadFailed carry state between WebView
 * callbacks to decide when the loading overlay hides and whether the WebView is shown.
 */
package com.meta.sdk.open.internal.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.meta.android.mpg.mix.result.AuthResult;
import com.meta.android.mpg.mix.auth2.AuthResultParser;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.auth.AuthManager;
import com.meta.android.mpg.mix.response.AuthCallbackHolder;
import com.meta.sdk.open.model.AuthResp;

public class AuthorizeWebActivity extends Activity {

    private static final String TAG = "AuthorizeWebActivity";

    public String url;

    public WebView webView;
    public boolean pageLoading;
    public int errorCode;
    public boolean webLoadFailed = false;

    public AlertDialog dialog;

    /**
     * The URL travels under "key_web_url", the same key onCreate reads back.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, AuthorizeWebActivity.class);
        intent.putExtra("key_web_url", url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayoutId(this, "meta_open_activity_web"));
        url = getIntent().getStringExtra("key_web_url");
        // A null or empty URL ends the activity before any views are wired, and this path delivers
        // no AuthResp.
        if (TextUtils.isEmpty(url)) {
            LogUtils.d(TAG, "url is empty");
            finish();
            return;
        }

        LogUtils.d(TAG, "WebActivity:" + url);

        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the most recently shown dialog is held in the field, so only that one is dismissed
        // here; dismissing it this way sends no -6 result, because only its button does that.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is detached from its parent, stopped and its clients cleared before
            // destroy(), so no callback runs against a destroyed view.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    public LinearLayout loadingLayout;

    public final void initViews() {
        View viewById = ResUtils.findView(this, "iv_back");
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow counts as a user cancel and reports -3 before closing.
                deliverResult(
                        AuthManager.getInstance()
                                .buildResp(-3, "用户取消"));
                finish();
            }
        });

        loadingLayout = (LinearLayout) ResUtils.findView(this, "loading_layout");
        webView = (WebView) ResUtils.findView(this, "web_view");
        // Clients must be set before the first loadUrl, or that load's page and error callbacks
        // would be missed.
        configureWebView();

        checkNetworkAndLoad();
    }

    public final void checkNetworkAndLoad() {
        if (NetworkUtil.isNetworkAvailable()) {
            showLoadingLayout();
            webView.loadUrl(url);
        } else {
            // Setting this flag keeps onPageFinished from making the WebView visible.
            webLoadFailed = true;
            showNetworkErrorDialog();
        }
    }

    public final void deliverResult(AuthResp resp) {
        AuthCallbackHolder.getInstance().deliverResult(resp);
    }

    public final void showNetworkErrorDialog() {
        // If building or showing the dialog throws, the exception is only printed, and no -6
        // result is sent.
        try {
            dialog = new AlertDialog.Builder(this)
                    .setTitle("网络错误")
                    .setMessage("请检查网络连接是否正常")
                    .setNeutralButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The button reports -6 but does not finish the activity.
                            deliverResult(AuthManager.getInstance().buildResp(
                                    -6, "网络错误"));
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式
        webSettings.setJavaScriptEnabled(true);// 开启JS支持
        webSettings.setSavePassword(false);// 不缓存密码
        webSettings.setAllowFileAccess(false);// 禁用文件访问
        // 设置WebViewClient和WebChromeClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d(TAG, "shouldOverrideUrlLoading: " + url);
                // A recognized result URL is consumed; returning true stops the WebView from
                // navigating to it.
                if (AuthResultParser.isAuthUrl(url)) {
                    handleResult(AuthResultParser.parse(url));
                    return true;
                }

                // Every other URL is loaded by hand, so in both branches true is returned and the
                // WebView never follows a link on its own; offline, only the dialog appears.
                if (NetworkUtil.isNetworkAvailable()) {
                    if (webView != null) {
                        webView.loadUrl(url);
                    }
                } else {
                    webLoadFailed = true;
                    showNetworkErrorDialog();
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.d(TAG, "onPageStarted: " + url);

                // The guard resets errorCode and shows the overlay only once per load, even if
                // onPageStarted fires repeatedly while pageLoading is still true.
                if (!pageLoading) {
                    errorCode = 0;
                    pageLoading = true;
                    showLoadingLayout();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.d(TAG, "onPageFinished: " + url);

                pageLoading = false;
                // The overlay hides only when progress has reached 100, not on every finish
                // callback.
                if (webView != null && webView.getProgress() == 100) {
                    hideLoadingLayout();
                }

                // The WebView is shown only when no error was recorded and no error path set
                // webLoadFailed.
                if (errorCode == 0 && !webLoadFailed && webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtils.d(TAG, "onReceivedError: " + errorCode + " " + description + " " + failingUrl);
                // The parameter shadows the field, so the outer instance is named explicitly to
                // store the code that onPageFinished checks.
                AuthorizeWebActivity.this.errorCode = errorCode;
                showNetworkErrorDialog();
                webLoadFailed = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                LogUtils.d(TAG, "onReceivedSslError: " + error.toString());
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtils.d(TAG, "onProgressChanged: " + newProgress);
            }
        });
    }

    public final void handleResult(AuthResult result) {
        if (result.isSuccess()) {
            // Success passes the token through, and failures are remapped by buildResp; either way
            // the activity finishes afterwards.
            deliverResult(AuthManager.getInstance().buildSuccessResp(result.token));
        } else {
            deliverResult(buildResp(result.code, result.message));
        }
        finish();
    }

    // Any code other than -4 is reported as -4; -4 itself is reported as a user cancel.
    public final AuthResp buildResp(int errCode, String errStr) {
        // For example, (5, "x") yields buildResp(-4, "x"), while (-4, anything) drops its message
        // for the fixed cancel text with code -3.
        int code;
        if (errCode != -4) {
            code = -4;
        } else {
            code = -3;
            errStr = "用户取消";
        }
        return AuthManager.getInstance().buildResp(code, errStr);
    }

    public final void showLoadingLayout() {
        // This relies on initViews having assigned loadingLayout first.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public final void hideLoadingLayout() {
        loadingLayout.setVisibility(View.GONE);
    }
}
