package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.mix.paychannel.OrderQueryTask;
import com.meta.android.mpg.mix.paychannel.PaymentManager;
import com.meta.android.mpg.mix.report.PayReporter;
import com.meta.android.mpg.mix.response.PayResponse;
import com.meta.android.mpg.shared.data.model.MemberParam;

class ChannelPayListener implements PaymentManager.ResultCallback {
    final WebPayBridge bridge;
    final MemberParam param;

    ChannelPayListener(WebPayBridge outer, MemberParam param) {
        this.bridge = outer;
        this.param = param;
    }

    @Override
    public void onPending(String orderCode, int channel) {
        PayReporter.reportResult(true, String.valueOf(this.param.payChannel), channel, orderCode, "");
        // As with local member pay, the page is notified only after the order query completes.
        new OrderQueryTask().start(orderCode, new ChannelPayDoneListener(this));
    }

    @Override
    public void onSuccess(PayResponse paramPayResponse, String orderCode) {
        PayReporter.reportChannelSuccess(String.valueOf(this.param.payChannel), orderCode);
    }

    @Override
    public void onError(int code, String message) {
        // No order code is kept on this path, so failures are always reported with null.
        PayReporter.reportResult(false, String.valueOf(this.param.payChannel), 0, null, "code:" + code + ",message:" + message);
        this.bridge.notifyFailure(code, message);
    }
}
