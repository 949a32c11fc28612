/*
 * Connects one payment to order submission and back to the caller. prepareOrder builds the
 * submission map from its arguments, the logged-in account and the original order. onPayResult
 * forwards the final status and releases the controller's paying flag and timer. The submitted
 * flag blocks overlapping submissions until PayRequestCallback or a result clears it.
 */
package com.meta.android.mpg.mix.payment;

import com.meta.android.mpg.mix.bridge.BridgeApi;
import com.meta.android.mpg.mix.bridge.PrepareCallback;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.order3.InternalPayInfo;
import com.meta.android.mpg.mix.order3.PayManager;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.payment.callback.PayResultCallback;

import java.util.HashMap;
import java.util.Map;

class PayRequestListener implements BridgeApi {

    // Set while an order submission is in flight, to ignore repeated requests.
    boolean submitted;
    final InternalPayInfo payInfo;
    final PayResultCallback resultCallback;
    final PayController controller;

    PayRequestListener(PayController controller, InternalPayInfo payInfo, PayResultCallback resultCallback) {
        this.controller = controller;
        this.payInfo = payInfo;
        this.resultCallback = resultCallback;
        this.submitted = false;
    }

    @Override
    public void prepareOrder(String productName, String productCode, int num, int price, int payType, String couponId, PrepareCallback callback) {
        // Repeated calls while a submission is pending return without using the new callback.
        if (submitted) {
            return;
        }
        submitted = true;
        Map<String, String> params = new HashMap<>();
        params.put("appKey", SdkCore.getInstance().getAppKey());
        params.put("cpUid", AccountManager.getInstance().getUuid());
        params.put("cpSid", AccountManager.getInstance().getSessionId());
        params.put("productName", productName);
        params.put("productCode", productCode);
        // Numeric fields are sent as decimal strings; for example, num 2 becomes "2".
        params.put("productCount", String.valueOf(num));
        params.put("payAmount", String.valueOf(price));
        params.put("payType", String.valueOf(payType));
        params.put("cpOrderId", payInfo.getCpOrderId());
        params.put("voucherId", couponId);
        params.put("cpExtra", payInfo.getCpExtra());

        // The string map is copied into a HashMap with Object values to match the type
        // submitParams takes.
        PayManager.getInstance().submitParams(new HashMap<String, Object>(params), new PayRequestCallback(this, callback));
    }

    @Override
    public void onPayResult(int statusCode, String message) {
        // A null result callback still lets the flags and timer be cleared.
        if (resultCallback != null) {
            resultCallback.onPayResult(statusCode, message);
        }
        submitted = false;
        controller.paying.set(false);
        controller.clearCallbacks();
    }
}
