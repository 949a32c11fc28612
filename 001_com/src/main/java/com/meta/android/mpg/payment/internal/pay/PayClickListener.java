/*
 * Handles a tap on the pay button. It ignores fast repeat taps and stops if the selected method's
 * app is missing. Otherwise it re-arms the shared pay params when the previous attempt was already
 * answered, passes the order and those params to the game's onPay, and posts a 3-second timeout,
 * so the game must call fill before then.
 */
package com.meta.android.mpg.payment.internal.pay;

import android.view.View;

import com.meta.android.mpg.common.util.ClickFilter;

class PayClickListener implements View.OnClickListener {
    final PayViewManager manager;

    final String title;
    final String productId;
    final int productType;
    final int amount;

    PayClickListener(PayViewManager manager, String title, String productId, int productType, int amount) {
        this.manager = manager;
        this.title = title;
        this.productId = productId;
        this.productType = productType;
        this.amount = amount;
    }

    @Override
    public void onClick(View v) {
        if (ClickFilter.isFastClick(v.getId())) {
            return;
        }
        if (manager.handleMissingApp()) {
            return;
        }
        // filled is true once fill or timeout has answered, and reset lets the same params take
        // this new attempt.
        if (manager.payParams.isFilled()) {
            manager.handler.removeCallbacks(new CancelTimeoutTask(this));
            manager.handler.removeCallbacksAndMessages(null);
            manager.payParams.reset();
        }
        manager.callback.onPay(title, productId, productType,
                amount, manager.payType,
                manager.voucherId, manager.payParams);
        manager.handler.postDelayed(new PostTimeoutTask(this), 3000L);
    }
}
