package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.mix.action.ActionRouter;
import com.meta.android.mpg.mix.jsbridge.JsCaller;
import com.meta.android.mpg.mix.paychannel.OrderQueryTask;

class ChannelPayDoneListener implements OrderQueryTask.DoneCallback {
    final ChannelPayListener owner;

    ChannelPayDoneListener(ChannelPayListener outer) {
        this.owner = outer;
    }

    @Override
    public void onDone() {
        // Runs when the order query finishes. It dispatches 3010 and then tells the page 0.
        ActionRouter.getInstance().dispatch(3010);
        JsCaller.callJs(this.owner.bridge.webView, "paysuccess", new Object[]{0});
    }
}
