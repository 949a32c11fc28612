/*
 * Gson wrapper that maps the JSON "list" array into coupons.
 */
package com.meta.android.mpg.mix.coupon;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CouponList {

    @SerializedName("list")
    public List<Coupon> coupons;
}
