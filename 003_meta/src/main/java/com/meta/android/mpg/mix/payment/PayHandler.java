/*
 * Contract shared by the in-app and external payment paths and the guarding wrapper: start a
 * payment and receive pay-back notifications.
 */
package com.meta.android.mpg.mix.payment;

import android.app.Activity;

import com.meta.android.mpg.mix.bridge.BridgeApi;
import com.meta.android.mpg.mix.order3.InternalPayInfo;

public interface PayHandler {
    void pay(Activity activity, InternalPayInfo payInfo, BridgeApi callback);
    void onPayBack(boolean state, boolean externalPayCase, String context);
}
