/*
 * Callbacks the presenter drives: loading state, pay success or failure, coupon display, le-coin
 * balance results, pay-state refresh and restoring the pay type after an offline error.
 */
package com.meta.android.mpg.mix.order;

import com.meta.android.mpg.foundation.mvp.MvpView;
import com.meta.android.mpg.mix.coupon.Coupon;

public interface OrderView extends MvpView {
    void showLoading();

    void hideLoading();

    void onPaySuccess();

    void onPayFailed(int resultCode, String msg);

    void showSelectedCoupon(Coupon coupon);

    void showBalanceNotEnough();

    void showBalanceEnough();

    void showPayError(int code, String msg);

    void refreshPayState();

    void restorePayType(int payType);
}
