/*
 * One pay route per implementation: pay runs the payment for a PayInfo and reports through
 * PayCallback, and handlePayBack takes results that the host passes back later.
 */
package com.meta.android.mpg.feature.impl.pay;

import android.app.Activity;

import com.meta.android.mpg.payment.callback.PayCallback;
import com.meta.android.mpg.payment.model.PayInfo;

/**
 * 支付方式
 */
interface PayStrategy {

    void pay(Activity activity, PayInfo payInfo, PayCallback callback);

    /**
     * 宿主回传的支付结果
     */
    void handlePayBack(boolean success, boolean fromActivity, String orderId);
}
