/*
 * Passes payment requests and pay-back results straight to the InMetaAppPayController singleton,
 * logging each pay-back.
 */
package com.meta.android.mpg.mix.payment;

import android.app.Activity;

import com.meta.android.mpg.mix.bridge.BridgeApi;
import com.meta.android.mpg.mix.order3.InternalPayInfo;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.payment.internal.pay.InMetaAppPayController;

final class InMetaAppPayHandler implements PayHandler {
    private static final String TAG = "gafsgg";

    @Override
    public void pay(Activity activity, InternalPayInfo payInfo, BridgeApi callback) {
        // The activity is registered on every pay call, before the payment starts, so the
        // controller is given the latest activity first.
        InMetaAppPayController.getInstance().register(activity);
        InMetaAppPayController.getInstance().pay(activity, payInfo, callback);
    }

    @Override
    public void onPayBack(boolean success, boolean fromPayCenter, String msg) {
        InMetaAppPayController.getInstance().payBack(success, fromPayCenter, msg);
        LogUtils.d(TAG, "payBack");
    }
}
