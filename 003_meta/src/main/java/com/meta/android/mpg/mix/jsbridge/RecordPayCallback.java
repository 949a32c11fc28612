/*
 * Tracks a general PayOrder purchase and tells the page its outcome. Direct-pay orders are tracked
 * as pay results, and other orders through order events. Once the order is created, a
 * PayStatusPoller starts, and its RecordPollCallback tells the page when polling ends.
 * onChannelReady writes the channel's order id into the shared PayOrder, and the error path reads
 * it when tracking an order result.
 */
package com.meta.android.mpg.mix.jsbridge;

import android.app.Activity;

import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.order3.PayErrorHandler;
import com.meta.android.mpg.mix.order3.PayManager;
import com.meta.android.mpg.mix.order3.PayStatusPoller;
import com.meta.android.mpg.mix.pay.PayChannel;
import com.meta.android.mpg.mix.payment.EventTracker;
import com.meta.android.mpg.mix.webclient.WebViewHelper;
import com.meta.android.mpg.shared.data.model.PayOrder;

class RecordPayCallback implements PayManager.PayCallback {
    final JsBridgeHost bridge;
    final PayOrder order;

    RecordPayCallback(JsBridgeHost bridge, PayOrder order) {
        this.bridge = bridge;
        this.order = order;
    }

    @Override
    public void onOrderCreated(String ggOrderId, int code) {
        if (order.isDirectPay()) {
            EventTracker.trackPayResult(true, String.valueOf(order.payChannel), code, ggOrderId, "");
        } else {
            EventTracker.trackOrder(ggOrderId, order);
        }

        // 轮询订单
        PayStatusPoller poller = new PayStatusPoller();
        poller.start(ggOrderId, new RecordPollCallback(this));
    }

    @Override
    public void onChannelReady(PayChannel channel, String orderId) {
        // Stored on the order so a later onError can report which order failed; if an error
        // arrives before this call, order.orderId keeps whatever value it already had.
        order.orderId = orderId;
        EventTracker.trackOrderStart(orderId, order);
    }

    @Override
    public void onError(int code, String msg) {
        if (order.isDirectPay()) {
            EventTracker.trackPayResult(false, String.valueOf(order.payChannel), 0, null, "code:" + code + ",message:" + msg);
        } else {
            EventTracker.trackOrderResult(order.orderId, order, "code:" + code + ",message:" + msg);
        }
        WebViewHelper.callJs(bridge.webView, "paysuccess", -1);
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity != null) {
            PayErrorHandler.handleError(activity, code, msg);
        }
    }
}
