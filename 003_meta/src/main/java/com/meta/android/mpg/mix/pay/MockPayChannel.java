/*
 * A test channel that reports success at once, on the calling thread, with code 200 and without
 * reading the activity or PayInfo; with a null callback, pay does nothing.
 */
package com.meta.android.mpg.mix.pay;

import android.app.Activity;

import com.meta.android.mpg.mix.model.PayInfo;

// 模拟支付渠道 永远支付成功
final class MockPayChannel implements PayChannel {

    private MockPayChannel() {
    }

    public static MockPayChannel getInstance() {
        return MockHolder.instance;
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo, PayCallback callback) {
        if (null != callback) {
            callback.onResult(true, 200, "模拟支付成功");
        }
    }

    @Override
    public void release() {

    }

    private static class MockHolder {
        private static final MockPayChannel instance = new MockPayChannel();
    }
}
