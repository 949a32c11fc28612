/*
 * Binds a CD-key welfare entry into a list row. convert fills the group header, icon, title, the
 * first award's description and the remaining-quantity text. It then styles the action button and
 * tags both the row and the button with the item, so the shared click listener can report which
 * item was tapped. The button style comes from one of two paths, chosen by compactMode:
 * setDefaultActionStyle always gives the claim look, while bindActionStatus derives the look from
 * the activity status. WelfareAdapter sets titleVisible and compactMode, and they are read only in
 * convert, so a change reaches a row when that row is next bound.
 */
package com.meta.android.mpg.mix.coupon3;

import static com.meta.android.mpg.foundation.internal.ResourceUtils.getDrawableId;
import static com.meta.android.mpg.foundation.internal.ResourceUtils.getId;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.welfare.ActStatus;
import com.meta.android.mpg.account.internal.data.model.welfare.AwardInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.adapter.ViewHolder;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.delegate.ItemDelegate;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.ImageLoader;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.mix.util3.SpanBuilder;

import java.text.SimpleDateFormat;

public class CdKeyItem implements ItemDelegate<WelfareInfo> {

    /**
     * When true, convert skips the status-based button and applies the fixed claim style instead.
     */
    private boolean compactMode = false;
    /**
     * Combined with each item's showTitle flag, so the group header shows only when both are true.
     */
    private boolean titleVisible;

    public CdKeyItem(WelfareAdapter.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private WelfareAdapter.OnItemClickListener clickListener;

    /**
     * Handles clicks from both the row and its action button. The WelfareInfo is read back from
     * the clicked view's tag, which convert sets, and the view itself is passed on so the receiver
     * can tell which one was tapped. A click is dropped when no listener was given or the tag is
     * not a WelfareInfo.
     */
    private SafeClickListener safeClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (clickListener != null) {
                Object tag = v.getTag();
                if (tag instanceof WelfareInfo) {
                    clickListener.onItemClick(v, (WelfareInfo) tag);
                }
            }
        }
    };

    /**
     * Compact-mode button: always the 55x27dp claim label with white 12sp text, whatever the
     * activity status. Only the background varies: orange when the account is verified, grey
     * otherwise.
     */
    public static void setDefaultActionStyle(ViewHolder holder) {
        TextView actionTextView = (TextView) holder.getView(getId("tv_action"));
        applyActionLayout(actionTextView,
                ScreenUtils.dpToPx(AppContext.getContext(), 55),
                ScreenUtils.dpToPx(AppContext.getContext(), 27),
                ScreenUtils.dpToPx(AppContext.getContext(), 8));

        boolean verified = AccountManager.getInstance().isVerified();
        actionTextView.setTextColor(Color.parseColor("#FFFFFF"));
        actionTextView.setTextSize(12);
        actionTextView.getPaint().setFakeBoldText(false);
        actionTextView.setText("领取");
        if (verified) {
            actionTextView.setBackgroundResource(getDrawableId("mpg_shape_ff7210_round"));
        } else {
            actionTextView.setBackgroundResource(getDrawableId("mpg_shape_cccccc_round"));
        }
    }

    /**
     * Changes the icon container width only when it differs, so a recycled row that already has
     * this width gets no fresh setLayoutParams call and no relayout from it.
     */
    public static void setImageWidth(ViewHolder holder, int width) {
        RelativeLayout relativeLayout = (RelativeLayout) holder.getView(getId("rl_parent_img"));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        if (params.width != width) {
            params.width = width;
            relativeLayout.setLayoutParams(params);
        }

    }

    /**
     * Sets the row height, again only when it changes.
     */
    public static void setItemHeight(ViewHolder holder, int height) {
        View content = holder.getView(getId("rl_parent_content"));
        ViewGroup.LayoutParams params = content.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            content.setLayoutParams(params);
        }
    }

    /**
     * 剩余 80份 已领取 20 份
     */
    public static CharSequence buildLimitText(AwardInfo awardInfo) {
        // Unlimited awards show a fixed resource string instead of counts.
        if (awardInfo.unLimited) {
            return ResourceUtils.getString("mpg_ck_key_not_limit");
        } else {
            // The claimed count is derived, not stored. With totalLimit 50 and leftLimit 3 the
            // text reads 剩余 3 份 已领取 47 份, and only the remaining count is tinted orange.
            return new SpanBuilder.SpannableBuilder()
                    .append("剩余 ")
                    .append(String.valueOf(awardInfo.leftLimit))
                    .color(Color.parseColor("#FF7310"))
                    .append(" 份 已领取 " + (awardInfo.totalLimit - awardInfo.leftLimit) + " 份")
                    .build();
        }
    }

    /**
     * Formats a millisecond timestamp as month, day and hour in the device's default time zone and
     * locale, for the not-yet-started label.
     */
    private static String formatStartTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH点");
        return sdf.format(timestamp);
    }

    /**
     * Styles the action button from the item's state. Branches are tested in order and the first
     * match wins, so a not-started activity shows its start time even if later checks would also
     * hold. Each branch resets text, color, size, boldness, background and layout, because the row
     * view may be recycled from another item. When no branch matches, the button keeps whatever it
     * showed before.
     */
    public static void bindActionStatus(ViewHolder holder, WelfareInfo welfareInfo) {
        // Stays 0 when there are no awards, which lets the sold-out branch match a NOT_GET item
        // that has no award list.
        int leftLimit = 0;
        if (welfareInfo.awardList != null && !welfareInfo.awardList.isEmpty()) {
            leftLimit = welfareInfo.awardList.get(0).leftLimit;
        }
        TextView actionTextView = (TextView) holder.getView(getId("tv_action"));
        // Not started: a two-line label with the start time, no background, sized to its content
        // (-2 is wrap_content in Android layout params) and with a 10dp right margin.
        if (welfareInfo.activityStatus == ActStatus.NOT_START.getStatus()) {
            actionTextView.setText(formatStartTime(welfareInfo.startTime) + "\n开启福利");
            actionTextView.setTextColor(Color.parseColor("#FF7210"));
            applyActionLayout(actionTextView,
                    -2,
                    -2,
                    ScreenUtils.dpToPx(AppContext.getContext(), 10));
            actionTextView.setBackgroundResource(0);
            actionTextView.setTextSize(10);
            actionTextView.getPaint().setFakeBoldText(true);
        } else if (welfareInfo.canGetWelfare()) {
            // Claimable: a solid orange button.
            actionTextView.setText("领取");
            actionTextView.setTextColor(Color.parseColor("#FFFFFF"));
            applyActionLayout(actionTextView,
                    ScreenUtils.dpToPx(AppContext.getContext(), 55),
                    ScreenUtils.dpToPx(AppContext.getContext(), 27),
                    ScreenUtils.dpToPx(AppContext.getContext(), 8));
            actionTextView.setBackgroundResource(getDrawableId("mpg_shape_ff7210_round"));
            actionTextView.setTextSize(12);
            actionTextView.getPaint().setFakeBoldText(false);
        } else if (welfareInfo.activityStatus == ActStatus.NOT_GET.getStatus() && leftLimit == 0) {
            // Reached only when the item cannot be claimed; a NOT_GET status with nothing left is
            // shown as sold out.
            actionTextView.setText("已领完");
            actionTextView.setTextColor(Color.parseColor("#AAAAAA"));
            applyActionLayout(actionTextView,
                    ScreenUtils.dpToPx(AppContext.getContext(), 55),
                    ScreenUtils.dpToPx(AppContext.getContext(), 27),
                    ScreenUtils.dpToPx(AppContext.getContext(), 8));
            actionTextView.setBackgroundResource(getDrawableId("mpg_shape_color_dddddd_stroke_round"));
            actionTextView.setTextSize(12);
            actionTextView.getPaint().setFakeBoldText(false);
        } else if (welfareInfo.hasUsed()) {
            actionTextView.setText("已使用");
            actionTextView.setTextColor(Color.parseColor("#AAAAAA"));
            applyActionLayout(actionTextView,
                    ScreenUtils.dpToPx(AppContext.getContext(), 55),
                    ScreenUtils.dpToPx(AppContext.getContext(), 27),
                    ScreenUtils.dpToPx(AppContext.getContext(), 8));
            actionTextView.setBackgroundResource(getDrawableId("mpg_shape_color_dddddd_stroke_round"));
            actionTextView.setTextSize(12);
            actionTextView.getPaint().setFakeBoldText(false);
        } else if (welfareInfo.hasGotWelfare()) {
            // Claimed but not yet used: an orange outlined button instead of the grey one.
            actionTextView.setText("去使用");
            actionTextView.setTextColor(Color.parseColor("#FF7210"));
            applyActionLayout(actionTextView,
                    ScreenUtils.dpToPx(AppContext.getContext(), 55),
                    ScreenUtils.dpToPx(AppContext.getContext(), 27),
                    ScreenUtils.dpToPx(AppContext.getContext(), 8));
            actionTextView.setBackgroundResource(getDrawableId("mpg_shape_color_ff7210_stroke_round"));
            actionTextView.setTextSize(12);
            actionTextView.getPaint().setFakeBoldText(false);
        } else if (welfareInfo.hasExpired()) {
            actionTextView.setText("已过期");
            actionTextView.setTextColor(Color.parseColor("#AAAAAA"));
            applyActionLayout(actionTextView,
                    ScreenUtils.dpToPx(AppContext.getContext(), 55),
                    ScreenUtils.dpToPx(AppContext.getContext(), 27),
                    ScreenUtils.dpToPx(AppContext.getContext(), 8));
            actionTextView.setBackgroundResource(getDrawableId("mpg_shape_color_dddddd_stroke_round"));
            actionTextView.setTextSize(12);
            actionTextView.getPaint().setFakeBoldText(false);
        }
    }

    /**
     * Shared by every button style. It replaces width, height and right margin in one
     * setLayoutParams call, and the cast requires the button to sit inside a RelativeLayout.
     */
    private static void applyActionLayout(
            TextView actionTextView,
            int width,
            int height,
            int rightMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionTextView.getLayoutParams();
        params.height = height;
        params.width = width;
        params.rightMargin = rightMargin;
        actionTextView.setLayoutParams(params);
    }

    public void setCompactMode(boolean compact) {
        compactMode = compact;
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId("mpg_game_assistant_item_coupon");
    }

    @Override
    public boolean isForViewType(WelfareInfo data, int position) {
        return data.isCdKeyType();
    }

    @Override
    public void convert(ViewHolder holder, WelfareInfo data, int position) {
        // The header is the group name followed by the group's total in parentheses, for example
        // the name plus " (5)" when totalCountGroup is 5.
        holder.setText(getId("tv_group_title"), data.groupText + " (" + data.totalCountGroup + ")");
        holder.setVisible(getId("ll_parent_title"), titleVisible && data.showTitle);

        // CD-key rows use a fixed 40dp icon box, reapplied on every bind.
        setImageWidth(holder, ScreenUtils.dpToPx(AppContext.getContext(), 40));

        // The coupon info block is part of the shared layout and is hidden for this row type.
        View couponInfoParent = holder.getView(getId("ll_parent_coupon_info"));
        couponInfoParent.setVisibility(View.GONE);

        // The icon URL falls back from the item's icon to the first award's icon and then to an
        // empty string. The named drawable serves as both placeholder and error image.
        String imageUrl = LinkItem.getIconUrl(data);
        ImageLoader.load((ImageView) holder.getView(getId("iv_img")),
                imageUrl,
                ScreenUtils.dpToPx(AppContext.getContext(), 10),
                "mpg_ic_default_welfare_cdkey", "mpg_ic_default_welfare_cdkey", null);

        holder.setText(getId("tv_title"), data.name);

        // Only the first award is shown. With no awards both lines are cleared, so a recycled row
        // does not keep stale text.
        if (data.awardList != null && !data.awardList.isEmpty()) {
            AwardInfo awardInfo = data.awardList.get(0);
            holder.setText(getId("tv_info"), awardInfo.brieflyDescOne == null ? "" : awardInfo.brieflyDescOne);
            ((TextView) holder.getView(getId("tv_get_status"))).setText(buildLimitText(awardInfo));
        } else {
            holder.setText(getId("tv_info"), "");
            holder.setText(getId("tv_get_status"), "");
        }

        if (compactMode) {
            setDefaultActionStyle(holder);
        } else {
            bindActionStatus(holder, data);
        }

        // Both the whole row and the button carry the item as their tag, which is what
        // safeClickListener reads.
        RelativeLayout parentContent = (RelativeLayout) holder.getView(getId("rl_parent_content"));
        parentContent.setTag(data);
        parentContent.setOnClickListener(safeClickListener);

        TextView actionTextView = (TextView) holder.getView(getId("tv_action"));
        actionTextView.setTag(data);
        actionTextView.setOnClickListener(safeClickListener);
    }

    /**
     * Read in convert; rows already bound change only when rebound.
     */
    public void setTitleVisible(boolean visible) {
        titleVisible = visible;
    }
}
