/*
 * Adapts the order-submission result. On success the response map goes to the prepare callback. On
 * failure the listener reports code 8 with the message, which also ends the payment.
 */
package com.meta.android.mpg.mix.payment;

import com.meta.android.mpg.mix.bridge.PrepareCallback;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.Map;

class PayRequestCallback implements DataCallback<Map<String, String>> {

    final PrepareCallback prepareCallback;
    final PayRequestListener listener;

    PayRequestCallback(PayRequestListener listener, PrepareCallback prepareCallback) {
        this.listener = listener;
        this.prepareCallback = prepareCallback;
    }

    @Override
    public void onSuccess(Map<String, String> resp) {
        prepareCallback.onSuccess(resp);
        // Cleared after either outcome, so the listener accepts another prepareOrder call.
        listener.submitted = false;
    }

    @Override
    public void onFailure(int code, String msg) {
        listener.onPayResult(8, msg);
        listener.submitted = false;
    }
}
