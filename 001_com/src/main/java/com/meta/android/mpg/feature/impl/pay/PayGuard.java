/*
 * Wraps another payment strategy and lets a payment through only when the SDK is initialised and
 * the server is not under maintenance. Payment returns are passed straight to the wrapped strategy
 * with no checks.
 */
package com.meta.android.mpg.feature.impl.pay;

import android.app.Activity;

import com.meta.android.mpg.account.internal.ui.maintenance.MaintenanceCallback;
import com.meta.android.mpg.core.account.AccountManager;
import com.meta.android.mpg.initialize.InitializerProvider;
import com.meta.android.mpg.payment.callback.PayCallback;
import com.meta.android.mpg.payment.model.PayInfo;

class PayGuard implements PayStrategy {

    /**
     * The wrapped strategy. When it is null, both pay and handlePayBack do nothing.
     */
    private PayStrategy next;

    private PayGuard(PayStrategy next) {
        this.next = next;
    }

    public static PayStrategy wrap(PayStrategy next) {
        return new PayGuard(next);
    }


    private void doPay(Activity activity, PayInfo payInfo, PayCallback callback) {
        if (next != null) {
            next.pay(activity, payInfo, callback);
        }
    }

    /**
     * 支付前，判断初始化状态与游戏的维护状态
     *
     * @param activity 支付调起页面的Activity
     * @param payInfo  Meta支付计费所需信息
     * @param callback 支付功能的回调
     */
    @Override
    public void pay(final Activity activity, final PayInfo payInfo, final PayCallback callback) {
        // Without initialisation the callback gets code 6, and neither the maintenance check nor
        // the wrapped strategy runs.
        if (!InitializerProvider.getInstance().isInitialized()) {
            if (callback != null) {
                callback.payResult(6, "initialization fail");
            }
            return;
        }
        // Payment goes ahead only when the maintenance result is false. When it is true, this
        // class sends nothing to the callback.
        AccountManager.getMaintenance().checkMaintenance(false, new MaintenanceCallback() {
            @Override
            public void onResult(boolean maintenance) {
                if (!maintenance) {
                    doPay(activity, payInfo, callback);
                }
            }
        });
    }

    @Override
    public void handlePayBack(boolean success, boolean fromActivity, String orderId) {
        if (next != null) {
            next.handlePayBack(success, fromActivity, orderId);
        }
    }
}
