/*
 * One shared popup lets the user exchange either a gift pack or a voucher. show stores the
 * exchange type, looks up the views again through bindViews and resets the exchange button. It
 * then picks bindVoucher or bindPack from the object's runtime class and attaches the root view
 * through PopupHelper. Each bind method fills the shared title and price views and installs a
 * click listener that calls GiftApi, whose callback ends in onGiftReceived or onGiftFailed.
 * Because the view fields are shared state filled by bindViews, show must run before any bind or
 * result method touches them.
 */
package com.meta.android.mpg.ui.welfare.gift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.common.util.ClickFilter;
import com.meta.android.mpg.common.util.ClipboardToaster;
import com.meta.android.mpg.common.util.VersionFormatter;
import com.meta.android.mpg.foundation.internal.PopupHelper;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.net.ResultCallback;
import com.meta.android.mpg.payment.bean.GiftBean;
import com.meta.android.mpg.payment.bean.Pack;
import com.meta.android.mpg.payment.bean.VoucherBean;
import com.meta.android.mpg.ui.voucher.dialog.VoucherSelector;

/**
 * 礼包兑换，礼券兑换弹窗视图
 */
public final class ExchangeDialog {
    /**
     * Kept across calls and reused while show is called with the same activity; it is also what
     * PopupHelper attaches and removes.
     */
    private View rootView;
    // 礼包
    private RelativeLayout packLayout;
    private TextView packNameView;
    private TextView packTimeView;
    private Button packGetButton;
    private TextView packContentView;
    // 礼券
    private RelativeLayout voucherLayout;
    private TextView voucherAmountView;
    private TextView voucherConditionView;
    private TextView voucherNameView;
    private TextView voucherTimeView;
    private Button voucherGetButton;
    private TextView voucherContentView;
    // 公共
    private TextView titleView;
    private TextView contentView;
    private Button exchangeButton;
    private ImageView closeIcon; // 关闭图标
    /**
     * Set on every show. 0 sends a received item to GiftListView and 1 sends it to
     * VoucherSelector. Any other value leaves the popup open after success.
     */
    private int exchangeType;

    private ExchangeDialog() {
    }

    public static ExchangeDialog getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Fills the pack half of the layout and wires the exchange button to GiftApi.bindGiftBag for
     * this pack's prop id.
     */
    private void bindPack(final Activity activity, final Pack pack) {
        voucherLayout.setVisibility(View.GONE);
        packLayout.setVisibility(View.VISIBLE);
        // INVISIBLE hides the per-item get button but keeps its space in the layout, so the row
        // keeps its size.
        packGetButton.setVisibility(View.INVISIBLE);

        titleView.setText(ResourceUtils.getString(activity, "mpg_pack_exchange"));
        contentView.setText(VersionFormatter.formatPrice(pack.getPrice(), pack.getPriceType()));
        packNameView.setText(pack.getName());
        packTimeView.setText(pack.getValidity());
        packContentView.setText(pack.getPropDesc());
        // Replaces any listener left from an earlier show, so only the item currently bound is
        // exchanged.
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickFilter reports as too fast for this view id are dropped, so one
                // exchange sends at most one request.
                if (ClickFilter.isFastClick(v.getId())) {
                    return;
                }
                GiftApi.bindGiftBag(pack.getPropId(), new ResultCallback<GiftBean>() {
                    @Override
                    public void onSuccess(GiftBean response) {
                        // Counts as success only when the response exists, reports success and
                        // carries a data map.
                        if (response != null && response.isSuccess() && response.getData() != null) {
                            // Any throwable while reading "propOringinal" as a String or updating
                            // the views is turned into the failure toast instead of reaching the
                            // callback's caller.
                            try {
                                pack.setObtainStatus(1);
                                pack.setCode((String) response.getData().get("propOringinal"));
                                onGiftReceived(activity, pack);
                            } catch (Throwable e) {
                                onGiftFailed(activity);
                            }
                        } else {
                            onGiftFailed(activity);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        onGiftFailed(activity);
                    }
                });
            }
        });
    }

    /**
     * Fills the voucher half of the layout and wires the exchange button to GiftApi.bindVoucher.
     */
    private void bindVoucher(final Activity activity, final VoucherBean bean) {
        packLayout.setVisibility(View.GONE);
        voucherLayout.setVisibility(View.VISIBLE);

        voucherGetButton.setVisibility(View.INVISIBLE);
        voucherContentView.setVisibility(View.INVISIBLE);

        titleView.setText(ResourceUtils.getString(activity, "mpg_voucher_exchange"));
        contentView.setText(VersionFormatter.formatPrice(bean.getPrice(), bean.getPriceType()));
        // Uses the voucher's value when positive, otherwise its cut. For example, value 0 and cut
        // 500 give 500.
        int amount = bean.getValue() > 0 ? bean.getValue() : bean.getCut();
        // A positive total means the voucher has a threshold. The threshold text gets total / 100
        // by integer division, so 1999 shows as 19; zero or less uses the no-threshold string.
        if (bean.getTotal() > 0) {
            voucherAmountView.setText(VersionFormatter.formatAmount(amount));
            voucherConditionView.setText(
                    ResourceUtils.getFormattedString(activity,
                            "mpg_voucher_threshold",
                            bean.getTotal() / 100));
        } else {
            voucherAmountView.setText(VersionFormatter.formatAmount(amount));
            voucherConditionView.setText(
                    ResourceUtils.getString(activity, "mpg_voucher_threshold_none"));
        }

        // spannableString样式：首字符大小
        SpannableString spannableString = new SpannableString(voucherAmountView.getText());
        // Sizes only the first character, in dip; text from formatAmount must not be empty or
        // setSpan throws.
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span copy replaces the plain text, so only the first character is drawn at 12dip.
        voucherAmountView.setText(spannableString);
        if (bean.getTotal() > 0) {
            voucherAmountView.setText(spannableString);
            voucherConditionView.setText(
                    ResourceUtils.getFormattedString(activity,
                            "mpg_voucher_threshold",
                            bean.getTotal() / 100));
        } else {
            voucherAmountView.setText(spannableString);
            voucherConditionView.setText(
                    ResourceUtils.getString(activity, "mpg_voucher_threshold_none"));
        }
        voucherNameView.setText(bean.getName());
        voucherTimeView.setText(bean.getValidity());

        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickFilter.isFastClick(v.getId())) {
                    return;
                }
                // The request uses the voucher's prop id. On success the returned "propNo" becomes
                // the voucher's id before it is handed on.
                GiftApi.bindVoucher(bean.getPropId(), new ResultCallback<GiftBean>() {
                    @Override
                    public void onSuccess(GiftBean response) {
                        if (response != null && response.isSuccess() && response.getData() != null) {
                            bean.setId((String) response.getData().get("propNo"));
                            bean.setObtainStatus(1);
                            onGiftReceived(activity, bean);
                        } else if (response != null && !TextUtils.isEmpty(response.getReturnMsg())) {
                            ClipboardToaster.showToast(activity, response.getReturnMsg());
                        } else {
                            onGiftFailed(activity);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        onGiftFailed(activity);
                    }
                });
            }
        });
    }

    /**
     * The layout is inflated again whenever the activity changes and kept otherwise; fields are
     * looked up again on every show.
     */
    private void bindViews(Activity activity) {
        // Re-inflates when nothing has been inflated yet or the cached view belongs to another
        // activity, so views are never attached to a window of a different activity.
        if (null == rootView || rootView.getContext() != activity) {
            rootView = ResourceUtils.inflateLayout(activity, "mpg_welfare_view_exchange");
        }
        // Views are found by resource name through ResourceUtils, because this code resolves ids
        // at runtime rather than through generated constants.
        titleView = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "titleTv"));
        contentView = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "contentTv"));
        exchangeButton = (Button) rootView.findViewById(ResourceUtils.getId(activity, "exchangeBtn"));
        closeIcon = (ImageView) rootView.findViewById(ResourceUtils.getId(activity, "closeIv"));

        // 礼包
        packLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getId(activity, "packLayout"));
        packNameView = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "packNameTv"));
        packTimeView = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "packTimeTv"));
        packGetButton = (Button) rootView.findViewById(ResourceUtils.getId(activity, "packGetBtn"));
        packContentView = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "packContentTv"));
        LinearLayout codeLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId(activity, "codeLayout")); // 兑换码布局
        TextView codeView = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "codeTv"));
        Button copyButton = (Button) rootView.findViewById(ResourceUtils.getId(activity, "copyBtn"));

        // 礼券
        voucherLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getId(activity, "voucherLayout"));
        voucherAmountView = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "voucherAmountTv"));
        voucherConditionView = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "voucherConditionTv"));
        voucherNameView = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "voucherNameTv"));
        voucherTimeView = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "voucherTimeTv"));
        voucherGetButton = (Button) rootView.findViewById(ResourceUtils.getId(activity, "voucherGetBtn"));
        voucherContentView = (TextView) rootView.findViewById(ResourceUtils.getId(activity, "voucherContentTv"));
    }

    /**
     * After a successful exchange the button shows the received text in grey and loses its
     * listener, so the same item cannot be exchanged twice from this popup.
     */
    private void onGiftReceived(Activity activity, Object bean) {
        exchangeButton.setText(ResourceUtils.getString(activity, "mpg_gift_received"));
        exchangeButton.setBackgroundResource(ResourceUtils.getDrawableId(activity, "mpg_btn_big_round_rect_gray"));
        exchangeButton.setOnClickListener(null);
        ClipboardToaster.showToast(activity, ResourceUtils.getString(activity, "mpg_gift_get_success"));
        // Only type 0 or 1 forwards the item and closes the popup. The cast for type 1 expects a
        // VoucherBean.
        if (0 == exchangeType) {
            GiftListView.getInstance().addReceivedItem(bean);
            PopupHelper.getInstance().removeView(activity, rootView);
        } else if (1 == exchangeType) {
            VoucherSelector.getInstance().addReceivedVoucher((VoucherBean) bean);
            PopupHelper.getInstance().removeView(activity, rootView);
        }
    }

    /**
     * Takes a plain Context because it only needs to resolve a string and show a toast.
     */
    private void onGiftFailed(Context activity) {
        ClipboardToaster.showToast(activity, ResourceUtils.getString(activity, "mpg_gift_get_fail"));
    }

    /**
     * Must be called with a VoucherBean or Pack. Any other object only shows the failure toast,
     * and the popup is still attached without a newly bound item.
     */
    public void show(final Activity activity, Object object, int type) {
        exchangeType = type;
        bindViews(activity);
        // The button as an earlier exchange left it ("Claimed", grey) offers the exchange again.
        exchangeButton.setText(ResourceUtils.getString(activity, "mpg_exchange"));
        exchangeButton.setBackgroundResource(ResourceUtils.getDrawableId(activity, "mpg_selector_btn_big_round_rect_orange"));
        // The close icon always calls addReceivedItem with null, the same method that gets the
        // item after a type 0 success, then removes the popup.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭兑换弹窗，推送关闭显示兑换弹框数据
                GiftListView.getInstance().addReceivedItem(null);
                PopupHelper.getInstance().removeView(activity, rootView);
            }
        });
        // VoucherBean is tested first, so an object matching both types is treated as a voucher.
        if (object instanceof VoucherBean) {
            bindVoucher(activity, (VoucherBean) object);
        } else if (object instanceof Pack) {
            bindPack(activity, (Pack) object);
        } else {
            onGiftFailed(activity);
        }
        // Attached last, so the popup appears with its text, visibility and listeners already set.
        PopupHelper.getInstance().attachView(
                activity, rootView, 7);
    }

    /**
     * The lint suppression is needed because the static instance keeps view references, which
     * belong to an activity, for the life of the process.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final ExchangeDialog INSTANCE = new ExchangeDialog();
    }
}
