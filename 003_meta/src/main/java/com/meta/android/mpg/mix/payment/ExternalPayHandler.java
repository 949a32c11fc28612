/*
 * Checks that a payment request has a product code, a product name, a positive price and a
 * callback, then hands it to the PayManager singleton. Otherwise it shows a parameter-error toast
 * and reports code 8. Its pay-back hook does nothing.
 */
package com.meta.android.mpg.mix.payment;

import android.app.Activity;
import android.text.TextUtils;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.bridge.BridgeApi;
import com.meta.android.mpg.mix.order3.InternalPayInfo;
import com.meta.android.mpg.mix.order3.PayManager;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ToastUtil;

final class ExternalPayHandler implements PayHandler {
    @Override
    public void pay(Activity activity, InternalPayInfo payInfo, BridgeApi callback) {
        LogUtils.d("ExternalPayApiImpl pay", activity, payInfo, callback);
        // A null callback also counts as invalid, so the toast still shows but no result can be
        // delivered.
        if (TextUtils.isEmpty(payInfo.getProductCode()) || TextUtils.isEmpty(payInfo.getProductName()) || payInfo.getPrice() <= 0 || callback == null) {
            ToastUtil.show(ResourceUtils.getStringResource("mpg_params_error"));
            if (callback != null) {
                callback.onPayResult(8, "pay fail");
            }
            return;
        }
        // Only requests that passed the check get here, and PayManager receives the same callback
        // unchanged.
        PayManager.getInstance().pay(activity, payInfo, callback);
    }


    @Override
    public void onPayBack(boolean state, boolean externalPayCase, String context) {

    }
}
