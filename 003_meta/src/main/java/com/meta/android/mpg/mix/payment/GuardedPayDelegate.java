/*
 * Wraps another PayHandler so that a payment goes ahead only when the SDK reports it is
 * initialized and a user is logged in. Otherwise the callback, if present, gets code 6 or 11, and
 * the wrapped handler is never called. Pay-back notifications are forwarded unchanged whenever a
 * delegate exists.
 */
package com.meta.android.mpg.mix.payment;

import android.app.Activity;

import com.meta.android.mpg.mix.bridge.BridgeApi;
import com.meta.android.mpg.mix.order3.InternalPayInfo;
import com.meta.android.mpg.mix.init.SdkProvider;
import com.meta.android.mpg.mix.user.AccountManager;

class GuardedPayDelegate implements PayHandler {

    private final PayHandler delegate;

    private GuardedPayDelegate(PayHandler delegate) {
        this.delegate = delegate;
    }

    public static PayHandler wrap(PayHandler payHandler) {
        return new GuardedPayDelegate(payHandler);
    }

    @Override
    public void pay(Activity activity, InternalPayInfo payInfo, BridgeApi cb) {
        // Initialization is checked before login, so an uninitialized SDK reports 6 even when no
        // user is logged in.
        if (!SdkProvider.getSdk().isInitialized()) {
            if (cb != null) {
                cb.onPayResult(6, "initialization fail");
            }
            return;
        }

        if (!AccountManager.getInstance().isLoggedIn()) {
            if (cb != null) {
                cb.onPayResult(11, "No login, please call 'login' method at first.");
            }
            return;
        }

        if (delegate != null) {
            delegate.pay(activity, payInfo, cb);
        }
    }

    @Override
    public void onPayBack(boolean state, boolean externalPayCase, String context) {
        if (delegate != null) {
            delegate.onPayBack(state, externalPayCase, context);
        }
    }
}
