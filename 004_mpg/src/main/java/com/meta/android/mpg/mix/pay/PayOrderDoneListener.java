package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.jsbridge.JsCaller;
import com.meta.android.mpg.mix.paychannel.OrderStatusChecker;

class PayOrderDoneListener implements OrderStatusChecker.DoneCallback {
    final PayOrderListener owner;

    PayOrderDoneListener(PayOrderListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDone() {
        // Both actions are dispatched before the page is told 0, the same as in
        // OrderChannelDoneListener.
        EventCenter.getInstance().send(3010);
        EventCenter.getInstance().send(3020);
        JsCaller.callJs(this.owner.bridge.webView, "paysuccess", new Object[]{0});
    }
}
