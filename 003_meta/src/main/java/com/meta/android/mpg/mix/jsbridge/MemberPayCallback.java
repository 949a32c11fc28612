/*
 * Reports the stages of a member purchase started from the bridge to tracking and to the page.
 * When the order is created it records a successful pay result and starts a PayPoller, whose
 * PayPollListener tells the page once polling ends. On failure it records the error, calls the
 * page's paysuccess function with -1 and, when an activity is current, lets PayErrorHandler handle
 * the error there.
 */
package com.meta.android.mpg.mix.jsbridge;

import android.app.Activity;

import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.order3.PayPoller;
import com.meta.android.mpg.mix.order3.PayErrorHandler;
import com.meta.android.mpg.mix.order3.PayManager;
import com.meta.android.mpg.mix.pay.PayChannel;
import com.meta.android.mpg.mix.payment.EventTracker;
import com.meta.android.mpg.mix.webclient.WebViewHelper;
import com.meta.android.mpg.shared.data.model.MemberParam;

class MemberPayCallback implements PayManager.PayCallback {
    final JsBridgeHost bridge;
    final MemberParam param;

    MemberPayCallback(JsBridgeHost bridge, MemberParam param) {
        this.bridge = bridge;
        this.param = param;
    }

    @Override
    public void onOrderCreated(String orderId, int code) {
        EventTracker.trackPayResult(true, String.valueOf(param.payChannel), code, orderId, "");
        PayPoller poller = new PayPoller();
        poller.start(orderId, new PayPollListener(this));


    }

    @Override
    public void onChannelReady(PayChannel channel, String orderId) {
        EventTracker.trackPayStart(String.valueOf(param.payChannel), orderId);
    }

    @Override
    public void onError(int code, String msg) {
        // The failure is tracked with code 0 and no order id; the PayManager code and message
        // appear only in the description string, for example "code:4,message:cancel".
        EventTracker.trackPayResult(false, String.valueOf(param.payChannel), 0, null, "code:" + code + ",message:" + msg);
        // 回调h5
        WebViewHelper.callJs(bridge.webView, "paysuccess", -1);


        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity != null) {
            PayErrorHandler.handleError(activity, code, msg);
        }
    }
}
