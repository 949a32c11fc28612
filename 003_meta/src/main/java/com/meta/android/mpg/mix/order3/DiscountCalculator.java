/*
 * Applies a discount, written in tenths, to an integer price using BigDecimal arithmetic and
 * rounds any fraction up.
 */
package com.meta.android.mpg.mix.order3;

import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.common.util.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class DiscountCalculator {
    private static final BigDecimal TEN = new BigDecimal("10");

    public static int calculateDiscount(int originalPrice, String discount) {
        BigDecimal productPrice = new BigDecimal(originalPrice);
        BigDecimal discountDecimal = parseDiscount(discount);
        LogUtils.i("discountDecimal=", discountDecimal);
        // Example: price 99 with discount "8.5" gives a factor of 0.85; 99 × 0.85 = 84.15, which
        // rounds up to 85.
        BigDecimal finalPrice = productPrice
                .multiply(discountDecimal)
                .setScale(0, RoundingMode.UP);
        LogUtils.i("discount price=", finalPrice.intValue());
        return finalPrice.intValue();
    }

    private static BigDecimal parseDiscount(String discount) {
        // A non-numeric discount falls back to 10, giving a factor of 1, so the price is
        // unchanged.
        BigDecimal discountDecimal = StringUtils.isNumber(discount)
                ? new BigDecimal(discount)
                : TEN;
        return discountDecimal.divide(TEN);
    }
}
