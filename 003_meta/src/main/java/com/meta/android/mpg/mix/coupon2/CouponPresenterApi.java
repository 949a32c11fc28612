/*
 * The presenter contract behind the coupon dialog: initData seeds it, and it holds the list and
 * selected id, reloads and changes the selection.
 */
package com.meta.android.mpg.mix.coupon2;

import com.meta.android.mpg.foundation.mvp.MvpPresenter;
import com.meta.android.mpg.mix.coupon.Coupon;

import java.util.List;

interface CouponPresenterApi extends MvpPresenter {
    void selectCoupon(String id);
    String getSelectedId();
    void initData(String selectedId, List<Coupon> coupons);
    void loadCoupons();
    List<Coupon> getCoupons();
}
