/*
 * The contract for a payment method: pay starts a payment and reports through the callback;
 * release frees the channel's state.
 */
package com.meta.android.mpg.mix.pay;

import android.app.Activity;

import com.meta.android.mpg.mix.model.PayInfo;

/**
 * 支付渠道
 */
public interface PayChannel {

    void pay(Activity activity, PayInfo payInfo, PayCallback callback);

    void release();
}
