package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.mix.action.ActionRouter;
import com.meta.android.mpg.mix.jsbridge.JsCaller;
import com.meta.android.mpg.mix.paychannel.PayNotifyClient;

class OrderChannelDoneListener implements PayNotifyClient.Callback {
    final OrderChannelPayListener owner;

    OrderChannelDoneListener(OrderChannelPayListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDone() {
        // Dispatches 3010 and 3020 in this order, then tells the page 0.
        ActionRouter.getInstance().dispatch(3010);
        ActionRouter.getInstance().dispatch(3020);
        JsCaller.callJs(this.owner.bridge.webView, "paysuccess", new Object[]{0});
    }
}
