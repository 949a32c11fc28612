package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.mix.paychannel.PaymentManager;
import com.meta.android.mpg.mix.paychannel.PayNotifyClient;
import com.meta.android.mpg.mix.report.PayReporter;
import com.meta.android.mpg.mix.response.PayResponse;
import com.meta.android.mpg.shared.data.model.PayOrder;

class OrderChannelPayListener implements PaymentManager.ResultCallback {
    final PayOrder order;
    final WebPayBridge bridge;

    OrderChannelPayListener(WebPayBridge bridge, PayOrder order) {
        this.bridge = bridge;
        this.order = order;
    }

    @Override
    public void onPending(String tradeId, int code) {
        if (this.order.isSelfManaged()) {
            PayReporter.reportResult(true, String.valueOf(this.order.payChannel), code, tradeId, "");
        } else {
            PayReporter.reportOrderPending(tradeId, this.order);
        }
        // The page is told of success only after PayNotifyClient finishes, via
        // OrderChannelDoneListener.
        new PayNotifyClient().send(tradeId, new OrderChannelDoneListener(this));
    }

    @Override
    public void onSuccess(PayResponse response, String tradeId) {
        // Stored so the non-self-managed failure report carries this trade id. Until then it keeps
        // whatever the order held.
        this.order.tradeId = tradeId;
        PayReporter.reportOrderSuccess(tradeId, this.order);
    }

    @Override
    public void onError(int code, String message) {
        if (this.order.isSelfManaged()) {
            // The self-managed branch always reports a null trade id. The other branch passes the
            // order's tradeId.
            PayReporter.reportResult(false, String.valueOf(this.order.payChannel), 0, null, "code:" + code + ",message:" + message);
        } else {
            PayReporter.reportOrderFailure(this.order.tradeId, this.order, "code:" + code + ",message:" + message);
        }
        this.bridge.notifyFailure(code, message);
    }
}
