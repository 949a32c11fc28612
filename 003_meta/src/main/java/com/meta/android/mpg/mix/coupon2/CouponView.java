/*
 * Screen contract the coupon presenter drives, receiving each updated coupon list.
 */
package com.meta.android.mpg.mix.coupon2;

import com.meta.android.mpg.foundation.mvp.MvpView;
import com.meta.android.mpg.mix.coupon.Coupon;

import java.util.List;

/**
 * 优惠券列表View接口
 */
interface CouponView extends MvpView {

    void showCoupons(List<Coupon> coupons);
}
