package com.meta.android.mpg.mix.webclient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meta.android.mpg.mix.util3.LogUtils;

/**
 * Reports page loads to its callback. Web links load in the view; any other scheme (an app link
 * such as a pay app's) is handed to the app that handles it.
 */
public class SdkWebViewClient extends WebViewClient {

    public interface Callback {
        void onPageStart(String url);

        void onPageFinished(String url);

        void onError(String url);
    }

    private final Callback callback;

    public SdkWebViewClient(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (WebViewHelper.isWebUrl(url)) {
            // false lets the WebView load the web link itself.
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the start work when the view's context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            LogUtils.e("no app for " + url);
        }
        // true even when no app took the intent, so the WebView never loads a scheme it cannot
        // show.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The callback may be null; each report checks it first.
        if (callback != null) {
            callback.onPageStart(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callback != null) {
            callback.onPageFinished(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // From M the request-based form reports errors instead, so this check keeps one failure
        // from being reported twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && callback != null) {
            callback.onError(failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only a failed page counts, not a failed image or script inside it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame() && callback != null) {
            callback.onError(request.getUrl().toString());
        }
    }
}
