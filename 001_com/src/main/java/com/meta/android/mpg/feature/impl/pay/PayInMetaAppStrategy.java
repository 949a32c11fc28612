/*
 * Payment strategy that runs the payment through the controller for the separately installed Meta
 * app. It forwards product details from PayInfo and passes payment returns back to the same
 * controller.
 */
package com.meta.android.mpg.feature.impl.pay;

import android.app.Activity;

import com.meta.android.mpg.payment.callback.PayCallback;
import com.meta.android.mpg.payment.internal.pay.PayInMetaAppController;
import com.meta.android.mpg.payment.model.PayInfo;
import com.meta.android.sdk.analytics.mix.util.Logger;

final class PayInMetaAppStrategy implements PayStrategy {

    private static final String TAG = "fsasGG";


    @Override
    public void pay(final Activity activity, final PayInfo payInfo, final PayCallback payCallback) {
        Logger.d(new Object[]{TAG, "pay", activity, payInfo, payCallback});
        // The activity is registered with the controller before the pay request goes out.
        PayInMetaAppController.getInstance().register(activity);
        // Only product name, code, count and price are passed here. The order id and extra data
        // are added later in PayManager's onPay.
        PayInMetaAppController.getInstance().pay(activity, payInfo.getProductName(),
                payInfo.getProductCode(), payInfo.getProductCount(), payInfo.getPrice(), payCallback);
    }

    @Override
    public void handlePayBack(boolean success, boolean fromActivity, String orderId) {
        // The return is forwarded first and then logged.
        PayInMetaAppController.getInstance().payBack(success, fromActivity, orderId);
        Logger.d(new Object[]{TAG, "payBack"});
    }
}
