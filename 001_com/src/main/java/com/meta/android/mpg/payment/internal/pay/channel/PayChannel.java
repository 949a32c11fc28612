package com.meta.android.mpg.payment.internal.pay.channel;

import android.app.Activity;

import java.util.Map;

/**
 * Hands a taken order to a pay app. The result goes to PayViewManager.onPayFinished.
 */
public interface PayChannel {

    void pay(Activity activity, Map<String, Object> data);
}
