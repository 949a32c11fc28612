/*
 * A fallback channel whose pay and release do nothing, so the caller's callback is never invoked.
 */
package com.meta.android.mpg.mix.pay;

import android.app.Activity;

import com.meta.android.mpg.mix.model.PayInfo;

class NoopPayChannel implements PayChannel {
    @Override
    public void pay(Activity activity, PayInfo payInfo, PayCallback callback) {

    }

    @Override
    public void release() {

    }
}
