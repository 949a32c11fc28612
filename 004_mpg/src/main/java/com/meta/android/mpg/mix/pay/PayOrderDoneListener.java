package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.mix.action.ActionRouter;
import com.meta.android.mpg.mix.jsbridge.JsCaller;
import com.meta.android.mpg.mix.paychannel.PayNotifyClient;

class PayOrderDoneListener implements PayNotifyClient.Callback {
    final PayOrderListener owner;

    PayOrderDoneListener(PayOrderListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDone() {
        // Both actions are dispatched before the page is told 0, the same as in
        // OrderChannelDoneListener.
        ActionRouter.getInstance().dispatch(3010);
        ActionRouter.getInstance().dispatch(3020);
        JsCaller.callJs(this.owner.bridge.webView, "paysuccess", new Object[]{0});
    }
}
