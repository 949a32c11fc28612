package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.mix.paychannel.OrderQueryTask;
import com.meta.android.mpg.mix.report.PayReporter;
import com.meta.android.mpg.shared.data.model.MemberParam;

class MemberPayListener implements PayProgressDialog.Callback {
    final String[] orderCodeHolder;
    final MemberParam param;

    MemberPayListener(WebPayBridge outer, String[] holder, MemberParam param) {
        this.bridge = outer;
        this.orderCodeHolder = holder;
        this.param = param;
    }

    final WebPayBridge bridge;

    @Override
    public void onSuccess(String orderCode) {
        // Kept so onError can report this order code. A successful callback alone does not notify
        // the page.
        this.orderCodeHolder[0] = orderCode;
        PayReporter.reportChannelSuccess(String.valueOf(param.payChannel), orderCode);
    }

    @Override
    public void onPending(String orderCode, int channel) {
        PayReporter.reportResult(true, String.valueOf(param.payChannel), channel, orderCode, "");
        // The page hears of success only when this query finishes, through MemberPayDoneListener.
        new OrderQueryTask().start(orderCode, new MemberPayDoneListener(this));
    }

    @Override
    public void onError(int level, String message) {
        PayReporter.reportResult(false, String.valueOf(param.payChannel), 0, this.orderCodeHolder[0], "code:" + level + ",message:" + message);
        this.bridge.notifyFailure(level, message);
    }
}
