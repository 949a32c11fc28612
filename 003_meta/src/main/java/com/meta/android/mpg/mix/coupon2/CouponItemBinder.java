/*
 * Fills each coupon row, built from the mpg_item_coupon layout, with five things. These are a
 * selection icon, a discount headline, a minimum-spend line, a validity range and the display
 * name. A background is then chosen by whether the coupon can be used for the payment amount fixed
 * at construction. The adapter starts with an empty list, and the base class supplies the items
 * and calls convert for each row.
 */
package com.meta.android.mpg.mix.coupon2;

import android.content.Context;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.adapter.SingleTypeAdapter;
import com.meta.android.mpg.mix.adapter.ViewHolder;
import com.meta.android.mpg.mix.coupon.Coupon;
import com.meta.android.mpg.mix.util3.MoneyFormatter;
import com.meta.android.mpg.mix.util3.NumberFormatUtils;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.mix.util3.SpanBuilder;
import com.meta.android.mpg.mix.util3.TimeUtil;

import java.util.ArrayList;

public class CouponItemBinder extends SingleTypeAdapter<Coupon> {
    /**
     * The order amount, fixed for the binder's lifetime, is passed to Coupon.isAvailable to choose
     * between the selected and unselected background.
     */
    private int payAmount;

    public CouponItemBinder(Context context, int payAmount) {
        super(context, ResourceUtils.getLayoutId("mpg_item_coupon"), new ArrayList<Coupon>());
        this.payAmount = payAmount;
    }

    @Override
    protected void convert(ViewHolder h, Coupon t, int position) {
        bindSelectIcon(h, t);

        ((TextView) h.getView(ResourceUtils.getId("tv_coupon_number")))
                .setText(buildDiscountText(t));

        // 设置限制金额
        int limitAmount = t.limitAmount;
        String limitDes;
        // A limit of zero means there is no minimum spend, so fixed text is shown instead of a
        // formatted zero amount.
        if (limitAmount == 0) {
            limitDes = ResourceUtils.getString("mpg_coupon_no_limit");
        } else {
            String s = MoneyFormatter.formatYuanWithSymbol(limitAmount);
            // The yuan amount with its currency symbol is placed into a localized format string.
            limitDes = ResourceUtils.getFormattedString("mpg_welfare_coupon_limit_format", new Object[]{s});
        }
        h.setText(ResourceUtils.getId("tv_coupon_max"), limitDes);

        // 设置有效期
        String timeDes;
        // The NO_EXPIRY_TIME sentinel gets fixed text. Otherwise, both the start and end times are
        // formatted as yyyy.MM.dd and joined with a hyphen.
        if (t.endValidTime == Coupon.NO_EXPIRY_TIME) {
            timeDes = ResourceUtils.getString("mpg_coupon_max_end_time");
        } else {
            String start = TimeUtil.formatTime(t.startValidTime, "yyyy.MM.dd");
            String end = TimeUtil.formatTime(t.endValidTime, "yyyy.MM.dd");
            timeDes = start + "-" + end;
        }
        h.setText(ResourceUtils.getId("tv_coupon_time"), timeDes);

        // 设置描述
        h.setText(ResourceUtils.getId("tv_coupon_des"), t.displayName);

        // 设置背景
        h.setBackgroundResource(ResourceUtils.getId("rl_coupon_number"),
                ResourceUtils.getDrawableId(t.isAvailable(payAmount)
                        ? "mpg_icon_coupon_bg_sel"
                        : "mpg_icon_coupon_bg_un_sel"));
    }

    /**
     * 加载选中状态的图标
     */
    private void bindSelectIcon(ViewHolder h, Coupon t) {
        // The icon depends only on the coupon's selected flag, which CouponPresenter sets when it
        // applies a list.
        h.setImageResource(ResourceUtils.getId("img_coupon_sel"),
                ResourceUtils.getDrawableId(t.selected ? "mpg_icon_coupon_sel" : "mpg_icon_coupon_unsel"));
    }

    /**
     * 加载优惠券优惠的描述
     */
    private CharSequence buildDiscountText(Coupon t) {
        CharSequence discountDes;
        // 1: 现金券, 2: 折扣券
        if (t.couponType == 1) {
            // Cash coupons (type 1) show the currency sign followed by the deduction amount
            // formatted in yuan, in bold.
            String amount = MoneyFormatter.formatYuan(t.deductionAmount);
            discountDes = new SpanBuilder.SpannableBuilder()
                    .append("¥")
                    .setFontSize(ScreenUtils.pxToDp(context, 9.0F))
                    .append(amount)
                    .setFontSize(ScreenUtils.pxToDp(context, 9.0F))
                    .setBold(true)
                    .build();
        } else if (t.couponType == 2) {
            // Discount coupons (type 2) show the discount formatted with the "#.#" pattern and
            // followed by 折, in a larger bold font.
            String discount = NumberFormatUtils.format(t.discount, "#.#");
            discountDes = new SpanBuilder.SpannableBuilder()
                    .append(discount + "折")
                    .setFontSize(ScreenUtils.pxToDp(context, 18.0F))
                    .setBold(true).build();
        } else {
            // Any other coupon type gets a fixed, unstyled notice that the type is not supported.
            discountDes = "暂不支持的优惠类型";
        }
        return discountDes;
    }

}
