/*
 * When polling of a general order ends, sends EventCenter events 3010 and 3020 in that order, then
 * calls the page's paysuccess function with 0 through the bridge host's WebView.
 */
package com.meta.android.mpg.mix.jsbridge;

import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.order3.PayStatusPoller;
import com.meta.android.mpg.mix.webclient.WebViewHelper;

class RecordPollCallback implements PayStatusPoller.PollCallback {
    final RecordPayCallback payCallback;

    RecordPollCallback(RecordPayCallback payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    public void onPollFinished() {
        EventCenter.getInstance().send(3010);
        EventCenter.getInstance().send(3020);
        // 回调h5
        WebViewHelper.callJs(payCallback.bridge.webView, "paysuccess", 0);
    }
}
