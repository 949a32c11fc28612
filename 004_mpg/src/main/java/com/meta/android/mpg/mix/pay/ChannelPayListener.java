/*
 * Receives PaymentManager results for a member payment that WebPayBridge could not take locally.
 * On success it logs a result and hands the order code to OrderStatusChecker. A
 * ChannelPayDoneListener then tells the page once that check is done. On error it logs a failure
 * and passes the code and message to the bridge.
 */
package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.mix.paychannel.OrderStatusChecker;
import com.meta.android.mpg.mix.paychannel.PaymentManager;
import com.meta.android.mpg.mix.payment.EventTracker;
import com.meta.android.mpg.mix.pay.PayChannel;
import com.meta.android.mpg.shared.data.model.MemberParam;

class ChannelPayListener implements PaymentManager.ResultCallback {
    final WebPayBridge bridge;
    final MemberParam param;

    ChannelPayListener(WebPayBridge outer, MemberParam param) {
        this.bridge = outer;
        this.param = param;
    }

    @Override
    public void onResult(String orderCode, int channel) {
        EventTracker.trackPayResult(true, String.valueOf(this.param.payChannel), channel, orderCode, "");
        new OrderStatusChecker().start(orderCode, new ChannelPayDoneListener(this));
    }

    @Override
    public void onPayStarted(PayChannel paramPayResponse, String orderCode) {
        EventTracker.trackPayStart(String.valueOf(this.param.payChannel), orderCode);
    }

    @Override
    public void onError(int code, String message) {
        // No order code is known at this point, so null is reported, and the message is packed as
        // code:N,message:text for the tracker.
        EventTracker.trackPayResult(false, String.valueOf(this.param.payChannel), 0, null, "code:" + code + ",message:" + message);
        this.bridge.notifyFailure(code, message);
    }
}
