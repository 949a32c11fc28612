/*
 * Receives PaymentManager results for a PayOrder that WebPayBridge could not pay locally.
 * Direct-pay orders are tracked as pay results and all other orders as order events. In both cases
 * success starts PayStatusPoller, and failure goes to the bridge's notifyFailure.
 */
package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.mix.paychannel.PaymentManager;
import com.meta.android.mpg.mix.order3.PayStatusPoller;
import com.meta.android.mpg.mix.payment.EventTracker;
import com.meta.android.mpg.mix.pay.PayChannel;
import com.meta.android.mpg.shared.data.model.PayOrder;

class OrderChannelPayListener implements PaymentManager.ResultCallback {
    final PayOrder order;
    final WebPayBridge bridge;

    OrderChannelPayListener(WebPayBridge bridge, PayOrder order) {
        this.bridge = bridge;
        this.order = order;
    }

    @Override
    public void onResult(String tradeId, int code) {
        if (this.order.isDirectPay()) {
            EventTracker.trackPayResult(true, String.valueOf(this.order.payChannel), code, tradeId, "");
        } else {
            EventTracker.trackOrder(tradeId, this.order);
        }
        // The page is told of success only after PayStatusPoller finishes, via
        // OrderChannelDoneListener.
        new PayStatusPoller().start(tradeId, new OrderChannelDoneListener(this));
    }

    @Override
    public void onPayStarted(PayChannel response, String tradeId) {
        // Stores the trade id on the shared PayOrder. onError reads it back for non-direct orders,
        // so an error before this call reports whatever orderId the order already held.
        this.order.orderId = tradeId;
        EventTracker.trackOrderStart(tradeId, this.order);
    }

    @Override
    public void onError(int code, String message) {
        if (this.order.isDirectPay()) {
            EventTracker.trackPayResult(false, String.valueOf(this.order.payChannel), 0, null, "code:" + code + ",message:" + message);
        } else {
            EventTracker.trackOrderResult(this.order.orderId, this.order, "code:" + code + ",message:" + message);
        }
        // Tracking runs first; the bridge then sends paysuccess with -1 to the page and may show
        // an error.
        this.bridge.notifyFailure(code, message);
    }
}
