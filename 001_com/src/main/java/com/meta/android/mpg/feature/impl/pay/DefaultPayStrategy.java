package com.meta.android.mpg.feature.impl.pay;

import android.app.Activity;

import com.meta.android.mpg.payment.callback.PayCallback;
import com.meta.android.mpg.payment.internal.pay.PayViewManager;
import com.meta.android.mpg.payment.model.PayInfo;
import com.meta.android.sdk.analytics.mix.util.Logger;

/**
 * Strategy used outside the Meta app: the SDK's own pay popup (WeChat Pay or Alipay, vouchers).
 * The result comes from the pay channel, so a pay back from the host is only logged.
 */
final class DefaultPayStrategy implements PayStrategy {

    private static final String TAG = "fsasGG";

    @Override
    public void pay(Activity activity, PayInfo payInfo, PayCallback payCallback) {
        PayViewManager.getInstance().showPayView(activity, payInfo.getProductName(),
                payInfo.getProductCode(), payInfo.getProductCount(), payInfo.getPrice(), payCallback);
    }

    @Override
    public void handlePayBack(boolean success, boolean fromActivity, String orderId) {
        Logger.d(new Object[]{TAG, "payBack ignored", success, fromActivity, orderId});
    }
}
