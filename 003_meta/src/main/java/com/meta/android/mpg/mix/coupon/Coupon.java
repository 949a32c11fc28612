/*
 * Holds one coupon as Gson maps it from JSON, and is Serializable so it can be passed between
 * components. isAvailable decides whether the coupon applies to a payment at the current time.
 * getDiscountText builds its localized label: an amount for coupon type 1, a discount figure for
 * type 2, and an empty string for any other type.
 */
package com.meta.android.mpg.mix.coupon;

import com.meta.android.mpg.foundation.internal.ResourceIds;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.MoneyFormatter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Coupon implements Serializable {

    @SerializedName("couponId")
    public String couponId; // 优惠券ID
    @SerializedName("displayName")
    public String displayName; // 优惠券名称
    @SerializedName("endValidTime")
    public long endValidTime; // 到期时间 毫秒时间戳
    @SerializedName("startValidTime")
    public long startValidTime; // 起效时间
    @SerializedName("limitAmount")
    public int limitAmount; // 使用限制 应用于金额
    @SerializedName("deductionAmount")
    public int deductionAmount; // 减免金额
    @SerializedName("status")
    public int status; // 1-有效
    @SerializedName("isSel")
    public boolean selected; // 是否选中
    @SerializedName("discount")
    public float discount; // 优惠券类型为打折卷时，0.7表示7折
    @SerializedName("couponType")
    public int couponType; // 优惠券类型 1:金额抵用券 2:折扣券
    @SerializedName("baseCouponId")
    public String baseCouponId;
    @SerializedName("weight")
    public int weight;

    /**
     * An endValidTime equal to this value makes isAvailable skip the expiry check.
     */
    public static long NO_EXPIRY_TIME = -1;

    /**
     * All four conditions must hold: payAmount reaches limitAmount, status is 1, the start time
     * has passed, and the end time is either not yet past or equals NO_EXPIRY_TIME; a limitAmount
     * of 100 fails for a payAmount of 99.
     */
    public boolean isAvailable(int payAmount) {
        long now = System.currentTimeMillis();
        return limitAmount <= payAmount
            && status == 1
            && startValidTime <= now
            && (endValidTime >= now || endValidTime == NO_EXPIRY_TIME);
    }

    public String getDiscountText() {
        String texts = "";
        if (couponType == 1) {
            texts = AppContext.getContext().getString(ResourceIds.getStringId("mpg_pay_coupon_number"), MoneyFormatter.formatYuanWithSymbol(deductionAmount));
        } else if (couponType == 2) {
            String discountText = "";
            // For a discount of 0.5, discount_1 is 5.0 and 5.0 % 10 is 5, giving "0.5"; for 1.0
            // the remainder is 0, so the int branch gives "1".
            float discount_1 = discount * 10.0f;
            if (discount_1 % 10 != 0) {
                discountText = String.valueOf(discount_1 / 10);
            } else {
                discountText = String.valueOf(new Float(discount_1 / 10).intValue());
            }
            texts = AppContext.getContext().getString(ResourceIds.getStringId("mpg_coupon_discount"), discountText);
        }
        return texts;
    }
}
