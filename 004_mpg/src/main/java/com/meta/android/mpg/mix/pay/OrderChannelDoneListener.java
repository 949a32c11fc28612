/*
 * Runs when PayStatusPoller finishes for a PayOrder paid through the server channel: it posts
 * events 3010 then 3020 on EventCenter and calls the page's paysuccess with 0.
 */
package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.jsbridge.JsCaller;
import com.meta.android.mpg.mix.order3.PayStatusPoller;

class OrderChannelDoneListener implements PayStatusPoller.PollCallback {
    final OrderChannelPayListener owner;

    OrderChannelDoneListener(OrderChannelPayListener owner) {
        this.owner = owner;
    }

    @Override
    public void onPollFinished() {
        EventCenter.getInstance().send(3010);
        EventCenter.getInstance().send(3020);
        JsCaller.callJs(this.owner.bridge.webView, "paysuccess", new Object[]{0});
    }
}
