package com.meta.android.mpg.mix.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meta.android.mpg.mix.lifecycle.ActivityLifecycleAdapter;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.model.PayInfo;
import com.meta.android.mpg.mix.order3.PayManager;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * weChat pay channel,使用webView 加载 部分微信支付
 */
class WebPayChannel implements PayChannel {
    private static final String TAG = "sg4s4";
    /**
     * Not cleared after a result; it stays set until the next pay call replaces it.
     */
    private PayCallback callback;
    /**
     * Counts polled queries and sets the poll delay; loadPayPage and stopPolling reset it to 0.
     */
    private int pollCount;
    private Handler pollHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the order id passed to queryPayStatus, not the Referer header value.
     */
    private String referer;
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.i("执行轮询——" + pollCount);
            // Trace after an unpaid answer on return: delays of 0, 400 and 800 ms give polled
            // queries 1 to 3, and the run after a further 1200 ms reports failure, so at most four
            // queries happen.
            if (pollCount >= 3) { //大于等于3次则执行失败操作
                if (null != callback) {
                    callback.onResult(false, 8, "支付失败或支付中");
                }
                stopPolling();
            } else {
                pollCount++;
                queryOrder();
            }
        }
    };

    private WebView webView;

    private WebPayChannel() {
    }

    public static WebPayChannel getInstance() {
        return WebHolder.instance;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPayPage(final Activity activity, String url, final String refer, final String orderId) {
        referer = orderId;
        pollCount = 0;
        webView = new WebView(activity);
        LogUtils.d(TAG, "startPay", url, refer, orderId);
        WebSettings webSettings = webView.getSettings();
        // 启用javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d(TAG, url);
                // The WeChat pay link goes to whatever app handles it through a VIEW intent;
                // returning true stops the WebView from loading it.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                    // 从微信返回时查询订单
                    ActivityStack.getInstance().addListener(lifecycleAdapter);
                    return true;
                } else {
                    // Other links are loaded by hand so each request carries the same Referer
                    // header; returning true stops the WebView from loading them without it.
                    Map<String, String> headers = new HashMap<>(1);
                    headers.put("Referer", refer);
                    view.loadUrl(url, headers);
                    return true;
                }
            }
        });
        Map<String, String> headers = new HashMap<>(1);
        headers.put("Referer", refer);
        webView.loadUrl(url, headers);
    }

    /**
     * 指定间隔进行轮询
     */
    private void schedulePoll() {
        // The delay grows in a straight line: pollCount 0, 1, 2 and 3 give 0, 400, 800 and 1200
        // ms.
        int delayMills = 400 * pollCount;
        LogUtils.i("开始轮询次数--" + pollCount + "," + delayMills);
        pollHandler.postDelayed(pollRunnable, delayMills);
    }

    private void stopPolling() {
        pollCount = 0;
        // Removes a pending run of pollRunnable; it does not cancel a query already handed to
        // PayManager.
        pollHandler.removeCallbacks(pollRunnable);
    }

    /**
     * 查询订单支付状态，未支付则继续轮询
     */
    private void queryOrder() {
        LogUtils.i("执行订单查询操作_" + pollCount);
        PayManager.getInstance().queryPayStatus(referer, new DataCallback<Boolean>() {
            @Override
            public void onFailure(int code, String msg) {
                // A failed query reports failure code 8 with the given message and schedules no
                // further poll.
                if (null != callback) {
                    callback.onResult(false, 8, msg);
                }
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                if (aBoolean) {
                    if (null != callback) {
                        callback.onResult(true, 0, "支付成功");
                    }
                    stopPolling();
                } else {
                    // Unpaid: query again after the next delay; pollRunnable decides whether
                    // retries are left.
                    schedulePoll();
                }
            }
        });
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo, PayCallback callback) {
        this.callback = callback;
        PayInfo.WxPayInfo wxPayInfo = payInfo.wxPayInfo;
        loadPayPage(activity, wxPayInfo.payUrl, wxPayInfo.refer, payInfo.orderCode);
    }

    @Override
    public void release() {
        // Cancels pending polls and destroys the WebView; loadPayPage builds a new one on each
        // pay.
        stopPolling();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    private static class WebHolder {
        @SuppressLint("StaticFieldLeak")
        private static final WebPayChannel instance = new WebPayChannel();
    }

    /**
     * Added only when the WeChat link opens; it queries once on the next resumed activity,
     * whichever that is, then removes itself.
     */
    private final ActivityLifecycleAdapter lifecycleAdapter = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            LogUtils.d(TAG, "come back");
            queryOrder();
            ActivityStack.getInstance().removeListener(this);
        }
    };
}
