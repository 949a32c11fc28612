package com.meta.android.mpg.mix.webclient;

import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ThreadUtil;

import org.json.JSONObject;

/**
 * Sets up the SDK's WebViews, follows their lifecycle and calls functions of the loaded page.
 */
public class WebViewHelper {

    /**
     * Settings every SDK page needs: scripts, DOM storage and a page scaled to the view.
     */
    public static void attach(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    public static boolean isWebUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static void resume(WebView webView) {
        if (webView != null) {
            webView.onResume();
        }
    }

    public static void pause(WebView webView) {
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Takes the view out of its parent and frees it; it cannot be used afterwards.
     */
    public static void release(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.destroy();
    }

    /**
     * Calls the page function with the arguments: strings are passed quoted, other values as
     * they are. Runs on the main thread.
     */
    public static void callJs(final WebView webView, String function, Object... args) {
        if (webView == null || TextUtils.isEmpty(function)) {
            return;
        }
        StringBuilder script = new StringBuilder(function).append('(');
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    script.append(',');
                }
                Object arg = args[i];
                script.append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
            }
        }
        script.append(')');
        evaluate(webView, script.toString());
    }

    /**
     * Hands the result of an asynchronous bridge call to the page callback; the result is JSON and
     * reaches the page as an object.
     */
    public static void evaluateCallback(WebView webView, String callbackName, String result) {
        if (webView == null || TextUtils.isEmpty(callbackName)) {
            return;
        }
        evaluate(webView, callbackName + "(" + result + ")");
    }

    private static void evaluate(final WebView webView, final String script) {
        LogUtils.d("WebViewHelper", script);
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, null);
                } else {
                    webView.loadUrl("javascript:" + script);
                }
            }
        });
    }
}
