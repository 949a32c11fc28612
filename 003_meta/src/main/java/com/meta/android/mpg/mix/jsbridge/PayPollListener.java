/*
 * When polling of a member order ends, sends EventCenter event 3010 and then calls the page's
 * paysuccess function with 0, through the WebView of the bridge host held by the member pay
 * callback.
 */
package com.meta.android.mpg.mix.jsbridge;

import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.order3.PayPoller;
import com.meta.android.mpg.mix.webclient.WebViewHelper;

class PayPollListener implements PayPoller.PollListener {

    final MemberPayCallback payCallback;

    PayPollListener(MemberPayCallback payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    public void onPollFinished() {
        EventCenter.getInstance().send(3010);
        // 回调h5
        WebViewHelper.callJs(payCallback.bridge.webView, "paysuccess", 0);
    }
}
