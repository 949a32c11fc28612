package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.mix.paychannel.PayNotifyClient;
import com.meta.android.mpg.mix.report.PayReporter;
import com.meta.android.mpg.shared.data.model.PayOrder;

class PayOrderListener implements PayProgressDialog.Callback {
    final WebPayBridge bridge;
    final PayOrder order;

    PayOrderListener(WebPayBridge bridge, PayOrder order) {
        this.bridge = bridge;
        this.order = order;
    }

    @Override
    public void onSuccess(String orderCode) {
        // Recorded on the order so a later onError reports this trade id instead of the order's
        // earlier value.
        this.order.tradeId = orderCode;
        PayReporter.reportOrderSuccess(orderCode, this.order);
    }

    @Override
    public void onPending(String orderCode, int channel) {
        // Self-managed orders report by pay channel. Other orders go through the order-specific
        // reporter.
        if (this.order.isSelfManaged()) {
            PayReporter.reportResult(true, String.valueOf(this.order.payChannel), channel, orderCode, "");
        } else {
            PayReporter.reportOrderPending(orderCode, this.order);
        }
        // Pending orders are sent to PayNotifyClient, and the page hears of success only from
        // PayOrderDoneListener.
        new PayNotifyClient().send(orderCode, new PayOrderDoneListener(this));
    }

    @Override
    public void onError(int code, String message) {
        if (this.order.isSelfManaged()) {
            PayReporter.reportResult(false, String.valueOf(this.order.payChannel), 0, this.order.tradeId, "code:" + code + ",message:" + message);
        } else {
            PayReporter.reportOrderFailure(this.order.tradeId, this.order, "code:" + code + ",message:" + message);
        }
        this.bridge.notifyFailure(code, message);
    }
}
