/*
 * Handles PayFlow callbacks for a PayOrder paid locally with the order's member parameters.
 * Tracking is split by isDirectPay: direct orders log pay results, while other orders log order
 * start, order and order result events. On success it starts polling, and on failure it goes
 * through the bridge.
 */
package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.mix.order3.PayStatusPoller;
import com.meta.android.mpg.mix.payment.EventTracker;
import com.meta.android.mpg.shared.data.model.PayOrder;

class PayOrderListener implements PayFlow.PayCallback {
    final WebPayBridge bridge;
    final PayOrder order;

    PayOrderListener(WebPayBridge bridge, PayOrder order) {
        this.bridge = bridge;
        this.order = order;
    }

    @Override
    public void onOrderCreated(String orderCode) {
        // Writing orderId onto the order lets onPayFailure report it in both branches. A failure
        // before creation reports the order's earlier orderId.
        this.order.orderId = orderCode;
        EventTracker.trackOrderStart(orderCode, this.order);
    }

    @Override
    public void onPaySuccess(String orderCode, int amount) {
        if (this.order.isDirectPay()) {
            EventTracker.trackPayResult(true, String.valueOf(this.order.payChannel), amount, orderCode, "");
        } else {
            EventTracker.trackOrder(orderCode, this.order);
        }
        // Pending orders are sent to PayStatusPoller, and the page hears of success only from
        // PayOrderDoneListener.
        new PayStatusPoller().start(orderCode, new PayOrderDoneListener(this));
    }

    @Override
    public void onPayFailure(int code, String message) {
        if (this.order.isDirectPay()) {
            EventTracker.trackPayResult(false, String.valueOf(this.order.payChannel), 0, this.order.orderId, "code:" + code + ",message:" + message);
        } else {
            EventTracker.trackOrderResult(this.order.orderId, this.order, "code:" + code + ",message:" + message);
        }
        // After tracking, every failure reaches the bridge, which sends paysuccess with -1 to the
        // page.
        this.bridge.notifyFailure(code, message);
    }
}
