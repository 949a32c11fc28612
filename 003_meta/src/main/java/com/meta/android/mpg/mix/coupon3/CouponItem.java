/*
 * Binds one coupon row of a welfare list. It claims only models whose isCouponType holds, and
 * fills the price, threshold, validity and description text from the first entry of awardList,
 * using fallbacks when that list is null or empty. Clicks on the row and on the action button go
 * to the adapter's listener through the model stored as each view's tag. compact and titleEnabled
 * are set by the caller before binding and change how convert styles the action button and shows
 * the group header.
 */
package com.meta.android.mpg.mix.coupon3;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.welfare.AwardInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.delegate.ItemDelegate;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.adapter.ViewHolder;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.mix.util3.SpanBuilder;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class CouponItem implements ItemDelegate<WelfareInfo> {

    /**
     * When true, convert gives the action button its default style after the status has been
     * bound.
     */
    private boolean compact = false;
    private WelfareAdapter.OnItemClickListener listener;
    /**
     * The group header is shown only when this flag and the model's own showTitle are both true.
     */
    private boolean titleEnabled;

    public CouponItem(WelfareAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Amount coupons (couponType 1) show the deduction in yuan, so 1500 cents gives "￥15". Any
     * other type shows the discount value followed by "折". With no award, the text is "￥0".
     */
    private CharSequence buildPriceText(WelfareInfo model) {
        AwardInfo awardInfo = model.awardList != null && !model.awardList.isEmpty() ? model.awardList.get(0) : null;
        if (awardInfo == null) {
            return "￥0";
        }
        if (1 == awardInfo.couponType) {
            return new SpanBuilder.SpannableBuilder()
                    .append("￥")
                    .append(formatAmount(awardInfo.couponDeductionAmount))
                    .setTextSize(ScreenUtils.dpToPx(AppContext.getContext(), 16))
                    .build();
        } else {
            // 折扣
            String format = new DecimalFormat("#.##").format(awardInfo.couponDiscount);
            return new SpanBuilder.SpannableBuilder()
                    .append(format)
                    .setTextSize(ScreenUtils.dpToPx(AppContext.getContext(), 16))
                    .append("折")
                    .build();
        }
    }

    /**
     * 将以分为单位的金额转为元：整元不带小数，否则保留一位小数
     */
    private String formatAmount(int price) {
        // Whole yuan print without decimals, e.g. 1500 gives "15"; otherwise one decimal is kept,
        // e.g. 1520 gives "15.2".
        if (price % 100 == 0) {
            return String.valueOf(price / 100);
        } else {
            return String.format("%.1f", price * 1f / 100);
        }
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("mpg_game_assistant_item_coupon");
    }

    public void setShowTitle(boolean show) {
        this.titleEnabled = show;
    }

    @Override
    public boolean isForViewType(WelfareInfo model, int position) {
        return model.isCouponType();
    }

    @Override
    public void convert(ViewHolder vh, WelfareInfo model, int position) {
        // Renders the group name with its count in parentheses, e.g. "Coupons (3)".
        vh.setText(ResourceHelper.getId("tv_group_title"), model.groupText + " (" + model.totalCountGroup + ")");
        vh.setVisible(ResourceHelper.getId("ll_parent_title"), titleEnabled && model.showTitle);
        // Every coupon row gets a fixed height of 65dp converted to pixels.
        CdKeyItem.setItemHeight(vh, ScreenUtils.dpToPx(AppContext.getContext(), 65));
        vh.getView(ResourceHelper.getId("ll_parent_coupon_info")).setVisibility(View.VISIBLE);
        TextView tvDeduction = (TextView) vh.getView(ResourceHelper.getId("tv_deduction"));
        tvDeduction.setText(buildPriceText(model));
        vh.setText(ResourceHelper.getId("tv_limit"), buildLimitText(AppContext.getContext(), model));
        vh.setImageResource(ResourceHelper.getId("iv_img"), ResourceHelper.getDrawableId("mpg_bg_welfare_coupon"));
        vh.setText(ResourceHelper.getId("tv_title"), model.name);
        vh.setText(ResourceHelper.getId("tv_get_status"), buildValidityText(model));
        vh.setText(ResourceHelper.getId("tv_info"), model.awardList != null && !model.awardList.isEmpty() ? model.awardList.get(0).brieflyDescOne : "");
        CdKeyItem.bindActionStatus(vh, model);
        // In compact mode the styling applied by bindActionStatus is replaced with the default
        // action style.
        if (compact) {
            CdKeyItem.setDefaultActionStyle(vh);
        } else {
            CdKeyItem.bindActionStatus(vh, model);
        }
        RelativeLayout mRlParent = (RelativeLayout) vh.getView(ResourceHelper.getId("rl_parent_content"));
        // The model is stored as the tag so that the single shared clickListener can tell which
        // item was tapped.
        mRlParent.setTag(model);
        mRlParent.setOnClickListener(clickListener);
        TextView tvExchange = (TextView) vh.getView(ResourceHelper.getId("tv_action"));
        tvExchange.setTag(model);
        tvExchange.setOnClickListener(clickListener);
    }


    private String buildValidityText(WelfareInfo model) {
        String validityText;
        // A claimed welfare shows an expiry date; an unclaimed one shows the award's own
        // description instead.
        if (model.hasGotWelfare()) {
            // 有效期至 yyyy.MM.dd HH:mm
            String validityDate;
            long effEndTime = model.awardList != null && !model.awardList.isEmpty() ? model.awardList.get(0).effEndTime : 0;
            // An effEndTime of -1 marks the award as permanent. Any other value is formatted as
            // epoch milliseconds, so a missing award (0) prints the epoch start in the device time
            // zone.
            if (effEndTime == -1) {
                // 永久有效
                validityDate = "永久有效";
            } else {
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                validityDate = sdf.format(effEndTime);
            }
            validityText = "有效期至 " + validityDate;
        } else {
            // 未领取时使用奖励自带的有效期描述
            validityText = model.awardList != null && !model.awardList.isEmpty() ? model.awardList.get(0).brieflyDescTwo : "";
        }
        return validityText;
    }

    private String buildLimitText(Context context, WelfareInfo model) {
        int couponLimitAmount = model.awardList != null && !model.awardList.isEmpty() ? model.awardList.get(0).couponLimitAmount : 0;
        // Zero, a negative value or a missing award means no threshold; otherwise 10000 cents
        // gives "满100元可用".
        if (couponLimitAmount <= 0) {
            return "无门槛";
        } else {
            return "满" +
                    formatAmount(couponLimitAmount) +
                    "元可用";
        }
    }

    /**
     * Shared by the row and the action button. It does nothing when no listener was given or when
     * the tag is not a WelfareInfo.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (listener == null) {
                return;
            }
            Object tag = v.getTag();
            if (!(tag instanceof WelfareInfo)) {
                return;
            }
            listener.onItemClick(v, (WelfareInfo) tag);
        }
    };

}
