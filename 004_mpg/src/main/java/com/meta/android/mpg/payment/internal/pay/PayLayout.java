/*
 * Fixed popup size of 390 by 400, which scale hands to PopupScaler to produce a scaled Context.
 */
package com.meta.android.mpg.payment.internal.pay;

import android.content.Context;

import com.meta.android.mpg.mix.display.PopupScaler;

/**
 * 充值弹窗尺寸：390 x 400。
 */
public final class PayLayout {

    static int width() {
        return 390;
    }

    static int height() {
        return 400;
    }

    public static Context scale(Context context) {
        return PopupScaler.scale(context, width(), height());
    }
}
