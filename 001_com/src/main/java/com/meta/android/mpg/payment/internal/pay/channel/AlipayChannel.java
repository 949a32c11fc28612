/*
 * Alipay route of PayChannel. A background thread runs PayTask.payV2 on the order string. The
 * main-thread handler then passes a single success flag to PayViewManager.onPayFinished. One
 * shared instance is handed out through PayChannelFactory.
 */
package com.meta.android.mpg.payment.internal.pay.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.meta.android.mpg.payment.internal.pay.PayViewManager;
import com.meta.android.sdk.analytics.mix.util.Logger;

import java.util.Map;

/**
 * Pays the order string "orderInfo" with Alipay's PayTask on a worker thread; resultStatus "9000"
 * means paid.
 */
final class AlipayChannel implements PayChannel {

    /**
     * Bound to the main looper so that onPayFinished runs on the UI thread, while the pay call
     * itself runs on the worker thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private static class InstanceHolder {
        private static final AlipayChannel INSTANCE = new AlipayChannel();
    }

    static AlipayChannel getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void pay(final Activity activity, Map<String, Object> data) {
        final String orderInfo = String.valueOf(data.get("orderInfo"));
        // payV2 blocks until Alipay returns, so it runs on its own thread instead of the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = null;
                try {
                    result = new PayTask(activity).payV2(orderInfo, true);
                } catch (Throwable e) {
                    Logger.log("AlipayChannel", "payV2", e);
                }
                // A thrown error leaves result null, so an error and any status other than 9000
                // both end as false.
                final boolean success = result != null && "9000".equals(result.get("resultStatus"));
                Logger.log("AlipayChannel", "result", result);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PayViewManager.getInstance().onPayFinished(success);
                    }
                });
            }
        }).start();
    }
}
