/*
 * Runs an Alipay payment on one shared instance. pay stores the caller's callback, and
 * payWithAlipay calls the Alipay SDK's payV2 on a new worker thread. The result map comes back to
 * the main thread as a Handler message with what set to 1. The handler turns resultStatus into a
 * success flag and a numeric code, reports once, then clears the callback.
 */
package com.meta.android.mpg.mix.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.meta.android.mpg.mix.model.PayInfo;
import com.meta.android.mpg.mix.util3.LogUtils;

import java.util.Map;

final class AlipayPayChannel implements PayChannel {
    /**
     * Every pay call on the singleton shares this field, so a second pay before the first result
     * arrives replaces the callback that gets told.
     */
    private PayCallback callback;
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what && msg.obj instanceof Map) {
                Map<String, String> result = (Map<String, String>) msg.obj;
                LogUtils.d(new Object[]{"alipay result: " + result});

                String memo = result.get("memo");
                String resultStatus = result.get("resultStatus");
                if (callback != null) {
                    // Only the status string "9000" counts as success; any other value is reported
                    // as failure with its parsed number.
                    boolean isSuccess = TextUtils.equals(resultStatus, "9000");
                    int status = Integer.parseInt(resultStatus);
                    callback.onResult(isSuccess, status, memo);
                    // only callback once
                    callback = null;

                }
            }
        }
    };

    private AlipayPayChannel() {
    }

    /**
     * The holder class builds the instance the first time getInstance runs, under the JVM's
     * class-initialization locking.
     */
    public static AlipayPayChannel getInstance() {
        return AlipayHolder.instance;
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo, PayCallback callback) {
        this.callback = callback;
        payWithAlipay(activity, payInfo.aliPayInfo.aliPayParam);
    }

    @Override
    public void release() {

    }

    void payWithAlipay(final Activity activity, final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                // The handler acts only on messages whose what is 1.
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static class AlipayHolder {
        private static final AlipayPayChannel instance = new AlipayPayChannel();
    }
}
