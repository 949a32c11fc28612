/*
 * Completion callback for member payments made locally through PayFlow: when OrderStatusChecker
 * reports done, it posts event 3010 and calls the page's paysuccess with 0 on the bridge's
 * WebView.
 */
package com.meta.android.mpg.mix.pay;

import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.jsbridge.JsCaller;
import com.meta.android.mpg.mix.paychannel.OrderStatusChecker;

class MemberPayDoneListener implements OrderStatusChecker.DoneCallback {
    final MemberPayListener owner;

    MemberPayDoneListener(MemberPayListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDone() {
        EventCenter.getInstance().send(3010);
        JsCaller.callJs(this.owner.bridge.webView, "paysuccess", new Object[]{0});
    }
}
