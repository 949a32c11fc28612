/*
 * Shows an authorization page, passed in as an intent extra by start, inside a WebView and turns
 * its outcome into an AuthResp handed to AuthCallbackManager. onCreate reads the URL, initViews
 * wires the back button and views, configureWebView installs the clients, and loadPage starts
 * loading if the network check passes. Navigation goes through shouldOverrideUrlLoading: URLs that
 * AuthUrlParser sees as callbacks are parsed and passed to handleResult, which sends success or a
 * mapped failure and closes the activity, while other URLs load in the same WebView. The fields
 * pageLoading, errorCode and networkError are shared between the callbacks to decide when the
 * spinner hides and when the page is shown.
 */
package com.meta.sdk.open.internal.web;

import android.annotation.SuppressLint;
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

import com.meta.android.mpg.mix.util.NetworkUtil;
import com.meta.android.mpg.mix.util.ResourceUtil;
import com.meta.android.mpg.mix.util.LogUtil;
import com.meta.android.mpg.mix.callback.AuthCallbackManager;
import com.meta.android.mpg.mix.auth.AuthResult;
import com.meta.android.mpg.mix.auth.AuthUrlParser;
import com.meta.android.mpg.mix.resp.AuthRespFactory;
import com.meta.sdk.open.model.AuthResp;

public class AuthorizeWebActivity extends Activity {

    private static final String TAG = "AuthorizeWebActivity";
    /**
     * Intent extra key under which start stores the page URL and onCreate reads it back.
     */
    private static final String KEY_WEB_URL = "key_web_url";
    public WebView webView;
    public AlertDialog errorDialog;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so further starts within one load do not
     * reset errorCode or re-show the spinner.
     */
    public boolean pageLoading;
    /**
     * Last WebView error code; 0 means no error in the current load, and onPageFinished only
     * reveals the page while it stays 0.
     */
    public int errorCode;
    public String url;
    public LinearLayout loadingLayout;
    /**
     * Once set by a failed network check or a received error it is never cleared in this class, so
     * the WebView is not made visible after it turns true.
     */
    public boolean networkError = false;
    /**
     * Launches the activity with the URL; an empty or missing URL makes onCreate finish at once.
     */
    public static void start(Context context, String url) {
        context.startActivity(new Intent(context,
                AuthorizeWebActivity.class).putExtra(KEY_WEB_URL, url));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at runtime and must contain views named iv_back,
        // loading_layout and web_view for initViews.
        setContentView(ResourceUtil.getLayoutId(this, "meta_open_activity_web"));
        url = getIntent().getStringExtra(KEY_WEB_URL);
        // Without a URL there is nothing to load, so the activity closes without sending any
        // AuthResp.
        if (TextUtils.isEmpty(url)) {
            LogUtil.d(TAG,"url is empty");
            finish();
            return;
        }
        LogUtil.d(TAG, "WebActivity:" + url);
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from staying attached to a window that is paused or
        // going away.
        if(errorDialog!=null&&errorDialog.isShowing()){
            errorDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //销毁WebView
        if (webView != null) {
            // The WebView is detached from its parent and its clients are cleared before destroy,
            // so no callback reaches a destroyed view.
            ViewParent  parent = webView.getParent();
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

    public final void initViews(){
        View backImg = ResourceUtil.findView(this, "iv_back");
        // The back icon counts as cancellation: fail code -3 is sent before finishing, the same
        // code buildResp gives a callback error of -4.
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAuthResult(AuthRespFactory.getInstance().fail(-3,"用户取消"));
                finish();
            }
        });
        loadingLayout = (LinearLayout) ResourceUtil.findView(this,"loading_layout");
        webView = (WebView) ResourceUtil.findView(this, "web_view");
        // Settings and clients are installed before loadPage so the first load and its redirects
        // already pass through the WebViewClient.
        configureWebView(); // 配置WebView
        loadPage();
    }

    public final void loadPage(){
        // With no network nothing is loaded and the error dialog is shown instead; networkError
        // then stays true, so the page is never revealed.
        if(NetworkUtil.isNetworkAvailable(this)){
            showLoading();
            webView.loadUrl(url); // 加载授权页面
        }else {
            networkError = true;
            showErrorDialog();
        }

    }
    public final void sendAuthResult(AuthResp resp) {
        AuthCallbackManager.getInstance().onAuthResp(resp);
    }

    public final void showErrorDialog(){
        try {
            // Each call builds a new dialog and overwrites errorDialog, so onPause dismisses only
            // the latest; its button sends a -6 failure without finishing the activity, and any
            // exception while showing is caught and printed.
            errorDialog = new AlertDialog.Builder(this)
                    .setTitle("网络错误")
                    .setMessage("请检查网络连接是否正常")
                    .setNeutralButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            sendAuthResult(AuthRespFactory.getInstance().fail(-6,"网络错误"));
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void configureWebView() {
        WebSettings settings = webView.getSettings(); // 获取WebView设置
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置WebView属性
        settings.setJavaScriptEnabled(true); // 启用JavaScript
        settings.setSavePassword(false); // 不保存密码
        settings.setAllowFileAccess(false); // 禁止文件访问
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 拦截Meta开放入口回调
                LogUtil.d(TAG, "shouldOverrideUrlLoading: " + url);
                // Callback URLs end the flow here and are never loaded; handleResult finishes the
                // activity.
                if (AuthUrlParser.isCallbackUrl(url)) {
                    handleResult(AuthUrlParser.parse(url));
                } else {
                    // Other URLs are loaded by hand into this WebView, and returning true keeps
                    // navigation inside it instead of handing it to another app.
                    if (NetworkUtil.isNetworkAvailable(AuthorizeWebActivity.this)) {
                        if (webView != null) {
                            webView.loadUrl(url);
                        }
                    }else {
                        networkError = true;
                        showErrorDialog();
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d(TAG, "onPageStarted: " + url);
                // Only the first onPageStarted of a load resets errorCode; later starts before
                // onPageFinished leave it and the spinner alone.
                if (!pageLoading) {
                    errorCode = 0;
                    pageLoading = true;
                    showLoading();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d(TAG, "onPageFinished: " + url);
                pageLoading = false;
                // onPageFinished can fire before the load is complete, so the spinner is hidden
                // only at progress 100.
                if (webView != null && webView.getProgress() == 100) {
                    hideLoading();
                }
                if (errorCode == 0 && !networkError && webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.d(TAG, "onReceivedError: " + errorCode + " " + description + " " + failingUrl);
                // The parameter shadows the field, so the activity field is named explicitly; a
                // nonzero value keeps onPageFinished from showing the page.
                AuthorizeWebActivity.this.errorCode = errorCode;
                showErrorDialog();
                networkError = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 默认实现会取消加载
                super.onReceivedSslError(view, handler, error);
                LogUtil.d(TAG, "onReceivedSslError: " + error.toString());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            // Logs progress only; the spinner is driven by the WebViewClient callbacks.
            public void onProgressChanged(WebView view, int newProgress) {
                StringBuilder builder = new StringBuilder("onProgressChanged: ");
                builder.append(newProgress);
                LogUtil.d(TAG, builder.toString());
            }
        });
    }

    public final void handleResult(AuthResult result) {
        // Success carries the access token, and any failure goes through buildResp; the activity
        // finishes in both cases.
        if (result.isSuccess()) {
            sendAuthResult(AuthRespFactory.getInstance().success(result.accessToken));
        } else {
            sendAuthResult(buildResp(result.errorCode, result.errorMessage));
        }
        AuthorizeWebActivity.this.finish();
    }

    public final AuthResp buildResp( int errorCode, String errorMessage) {
        // Maps a parsed callback error to the SDK code: -4 becomes cancellation, fail(-3) with a
        // fixed message, while any other code, such as 5, becomes fail(-4, errorMessage), dropping
        // the original number.
        switch (errorCode) {
            case -4:
                return AuthRespFactory.getInstance()
                        .fail(-3, "用户取消");
            default:
                return AuthRespFactory.getInstance().fail(-4, errorMessage);
        }
    }

    public final void showLoading(){
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public final void hideLoading(){
        loadingLayout.setVisibility(View.GONE);
    }

}
