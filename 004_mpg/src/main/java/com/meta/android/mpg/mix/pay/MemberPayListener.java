/*
 * Handles PayFlow callbacks for a member payment taken locally. It tracks the start and the
 * result, and on success it polls OrderStatusChecker. MemberPayDoneListener then reports to the
 * page.
 */
package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.mix.paychannel.OrderStatusChecker;
import com.meta.android.mpg.mix.payment.EventTracker;
import com.meta.android.mpg.shared.data.model.MemberParam;

class MemberPayListener implements PayFlow.PayCallback {
    /**
     * One-element array created by WebPayBridge.payMember. onOrderCreated fills slot 0 so that
     * onPayFailure can report the order code; the slot stays null if failure comes before any
     * order is created.
     */
    final String[] orderCodeHolder;
    final MemberParam param;

    MemberPayListener(WebPayBridge outer, String[] holder, MemberParam param) {
        this.bridge = outer;
        this.orderCodeHolder = holder;
        this.param = param;
    }

    final WebPayBridge bridge;

    @Override
    public void onOrderCreated(String orderCode) {
        this.orderCodeHolder[0] = orderCode;
        EventTracker.trackPayStart(String.valueOf(param.payChannel), orderCode);
    }

    @Override
    public void onPaySuccess(String orderCode, int amount) {
        EventTracker.trackPayResult(true, String.valueOf(param.payChannel), amount, orderCode, "");
        new OrderStatusChecker().start(orderCode, new MemberPayDoneListener(this));
    }

    @Override
    public void onPayFailure(int code, String message) {
        EventTracker.trackPayResult(false, String.valueOf(param.payChannel), 0, this.orderCodeHolder[0], "code:" + code + ",message:" + message);
        this.bridge.notifyFailure(code, message);
    }
}
