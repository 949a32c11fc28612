/*
 * Shows a payment panel as a dialog. The static show builds it from the order data, stores the
 * result callback, sets the title, displays it and asks the presenter to load channels for
 * payMode. initView binds views, renders the configured pay channels with the first one selected,
 * and wires the listeners. The PayCancelView methods such as showLoading, showToast, onPaySuccess
 * and onPayFailed then update or close the panel. The success, failure, cancel and finish paths
 * each report to resultCallback before closing. The panel registers as an EventCenter listener in
 * show and removes itself in dismiss.
 */
package com.meta.android.mpg.mix.paycancel;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialog;
import com.meta.android.mpg.mix.event2.Event;
import com.meta.android.mpg.mix.event2.EventListener;
import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.bridge.BridgeApi;
import com.meta.android.mpg.mix.pay2.PayState;
import com.meta.android.mpg.mix.coupon.Coupon;
import com.meta.android.mpg.mix.coupon2.CouponDialogFragment;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.DialogHelper;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.mix.lecoin.LeCoinPayConfirmDialogFragment;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.lecoin.LeCoinPrice;
import com.meta.android.mpg.mix.lecoin.PayOrder;
import com.meta.android.mpg.mix.paychannel.PayChannelUtils;
import com.meta.android.mpg.mix.order3.InternalPayInfo;
import com.meta.android.mpg.mix.order3.PayChannelConfig;
import com.meta.android.mpg.mix.order3.PayErrorHandler;
import com.meta.android.mpg.mix.payment.EventTracker;
import com.meta.android.mpg.mix.payscan.PayScanCodeDialogFragment;
import com.meta.android.mpg.mix.gamemenu.GameUrls;
import com.meta.android.mpg.mix.display.PixelConverter;
import com.meta.android.mpg.payment.internal.pay.PayChannels;
import com.meta.android.mpg.payment.internal.pay.PayLayout;
import com.meta.android.mpg.shared.data.model.InitConfig;
import com.meta.android.mpg.shared.data.model.Protocol;
import com.meta.android.mpg.web.MpgWebActivity;

import java.util.List;

/**
 * presenter, contentView, dpToPx and the loading-dialog calls used throughout are inherited from
 * the base dialog, not declared here.
 */
public class PayPanelView extends BaseMvpDialog<PayPresenter> implements PayCancelView, EventListener {

    /**
     * 对话框关闭
     */
    private ImageView closeButton;
    /**
     * 产品名称
     */
    private TextView productNameView;
    /**
     * 真实金额
     */
    private TextView realPriceView;
    /**
     * 原始金额
     */
    private TextView originPriceView;
    /**
     * UI:支付通道组-容器
     */
    private LinearLayout payChannelContainer;
    /**
     * 支付按钮-背景
     */
    private RelativeLayout payButtonParent;
    /**
     * 支付按钮
     */
    private TextView payButton;
    /**
     * Set only by the static show. Every report checks it for null, so a panel built through the
     * constructor alone reports no result.
     */
    private BridgeApi resultCallback;

    /**
     * 优惠券信息
     */
    private TextView couponText;
    /**
     * Holds the last useMax value from the coupon dialog and is handed back to that dialog each
     * time it reopens.
     */
    private boolean couponUsed;
    private RelativeLayout couponItemView;

    /**
     * Product name shown by showTitle. It stays null when orderInfo is null.
     */
    private String orderTitle;
    /**
     * Set from orderInfo.getPrice() and left at 0 when orderInfo is null. It is the amount passed
     * to loadChannels, the price and status texts, coupon filtering and tracking.
     */
    private int payMode;

    /**
     * The channel chosen in this panel. loadChannels sets it to the first built channel and
     * CouponChannelClickListener changes it. It is distinct from presenter.selectedChannel, which
     * supplies the coupon id and the extra argument to the price helpers.
     */
    private PayState selectedChannel;

    /**
     * 优惠券ui
     */
    private RelativeLayout couponTitleLayout;
    private RelativeLayout couponContentLayout;

    /**
     * Content height in pixels, filled by a read that initView posts. It is package-visible so
     * CloseClickListener can size its dialog, and it stays 0 until that read runs.
     */
    int contentHeight = 0;

    /**
     * Set in initView from ScreenUtils.isTablet. It switches gravity, width, background and
     * channel row width between a centred 375dp dialog and a full-width bottom sheet.
     */
    private boolean isCenterDialog;

    /**
     * orderInfo may be null. The presenter still receives it, but orderTitle then stays null and
     * payMode stays 0.
     */
    public PayPanelView(Activity activity, InternalPayInfo orderInfo, LeCoinPrice payOrderInfo) {
        super(activity);
        presenter.setPayInfo(payOrderInfo, orderInfo);

        if (orderInfo != null) {
            orderTitle = orderInfo.getProductName();
            payMode = orderInfo.getPrice();
        }
    }

    /**
     * Requires contentView to be inflated, so it runs from initView before bindListeners, which
     * dereferences every field set here.
     */
    private void bindViews() {
        closeButton = (ImageView) ResourceHelper.findView(contentView, "iv_dialog_close");
        productNameView = (TextView) ResourceHelper.findView(contentView, "tv_product_name");
        realPriceView = (TextView) ResourceHelper.findView(contentView, "tv_pay_real_price");
        originPriceView = (TextView) ResourceHelper.findView(contentView, "tv_pay_origin_price");
        payChannelContainer = (LinearLayout) ResourceHelper.findView(contentView, "ll_pay_channel");
        payButton = (TextView) ResourceHelper.findView(contentView, "tv_pay_btn");
        payButtonParent = (RelativeLayout) ResourceHelper.findView(contentView, "rl_parent_pay");
        // Strike-through plus anti-aliasing draws the original price crossed out beside the real
        // price.
        originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        couponItemView = (RelativeLayout) ResourceHelper.findView(contentView, "rl_coupon_item");
        couponText = (TextView) ResourceHelper.findView(contentView, "tv_coupon");
        couponTitleLayout = (RelativeLayout) ResourceHelper.findView(contentView, "rl_parent_coupon_title");
        couponContentLayout = (RelativeLayout) ResourceHelper.findView(contentView, "rl_parent_coupon_content");

        // 优惠券开关
        InitConfig initConfig = SdkCore.getInstance().getInitConfig();
        // The coupon row is hidden when the init config is missing or coupons are disabled.
        boolean couponSwitch = initConfig != null
                && initConfig.needCoupon;

        if (!couponSwitch) {
            couponItemView.setVisibility(View.GONE);
        } else {
            couponItemView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs bindViews to have run, because every listener target except the service button is a
     * field that bindViews sets.
     */
    private void bindListeners() {

        closeButton.setOnClickListener(new CloseClickListener(this));

        // 优惠券按钮
        couponText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventTracker.trackClick("优惠券按钮");
                showCouponDialog();
            }
        });

        // 支付按钮
        payButtonParent.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Taps do nothing while no channel is selected. This happens when loadChannels
                // found an empty channel list.
                if (selectedChannel != null) {
                    EventTracker.trackClick(selectedChannel.message + "支付按钮");
                    // Tracking runs before the presenter call, so the click is recorded whatever
                    // the payment outcome.
                    EventTracker.trackPayClick(selectedChannel.channelType, payMode,
                            PayChannelConfig.getInstance().channelInfo,
                            presenter.getPayOrder(), presenter.selectedChannel);
                    presenter.onPayTypeSelected(selectedChannel.channelType);
                }
            }
        });

        // The service button is not kept in a field. It is looked up once here and its listener is
        // attached directly.
        ResourceHelper.findView(contentView, "btn_pay_service").setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventTracker.trackClick("客服");
                MpgWebActivity.openCustomerService(getActivity());
            }
        });

    }

    /**
     * contentHeight is still 0 if the deferred height read in initView has not run yet.
     */
    private void showCouponDialog() {
        if (getActivity() != null) {
            // Passes the current amount, the presenter's channel list, the presenter's coupon id
            // (null when the presenter has no selected channel), couponUsed and contentHeight.
            CouponDialogFragment.show(getActivity().getFragmentManager(),
                    payMode,
                    presenter.channelList,
                    presenter.selectedChannel == null ? null : presenter.selectedChannel.couponId,
                    couponUsed,
                    contentHeight,
                    new CouponDialogFragment.CouponSelectListener() {
                        @Override
                        public void onCouponSelected(boolean useMax, List<Coupon> items, Coupon selectedCoupon) {
                            // The presenter's channels are replaced first, then the view is
                            // redrawn. Because showChannel also calls refreshView, prices are
                            // recomputed twice per selection.
                            couponUsed = useMax;
                            presenter.updateChannels(items, selectedCoupon);
                            refreshView();
                            showChannel(selectedCoupon);
                        }
                    });
        }
    }

    /**
     * 支付取消
     */
    final void cancelPay() {
        // 返回支付取消通知
        if (resultCallback != null) {
            // The callback hears code 10 before presenter.cancelPay and dismiss run. Unlike
            // closePay, this path does not call dismissLoadingDialog.
            resultCallback.onPayResult(10, "pay cancel");
        }

        // 内部支付状态重置
        presenter.cancelPay();

        // 支付ui关闭
        dismiss();
    }

    /**
     * Both texts come from PayChannelUtils with the same four inputs that refreshPayButton uses:
     * the panel's channel, the presenter's order, payMode and the presenter's channel. This keeps
     * the price and the button in step.
     */
    private void refreshPrice() {
        String amountText = PayChannelUtils.getAmountText(selectedChannel, presenter.getPayOrder(), payMode, presenter.selectedChannel);
        realPriceView.setText(amountText);

        String originText = PayChannelUtils.getReductionText(selectedChannel, presenter.getPayOrder(), payMode, presenter.selectedChannel);
        originPriceView.setText(originText);
    }

    private void refreshPayButton() {
        payButtonParent.setBackgroundResource(PayChannelUtils.getButtonBackground(selectedChannel));

        String statusText = PayChannelUtils.getStatusText(selectedChannel, presenter.getPayOrder(), payMode, presenter.selectedChannel);
        payButton.setText(statusText);

        // With no selected channel the icon id is 0, which leaves the button with no left
        // drawable.
        int icon = selectedChannel != null ? selectedChannel.channelIcon : 0;
        payButton.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    /**
     * Clears the container first, so a repeated call replaces the rows instead of appending to
     * them. A single LayoutParams object, sized from the item count and the available width, is
     * shared by every row.
     */
    private void renderPayChannels(List<PayState> channels) {
        payChannelContainer.removeAllViews();

        int count = channels.size();

        Context context = getSafeContext();
        Context wrappedContext = PayLayout.scale(context);

        int widthPx;
        // Tablet panels use 375dp, matching getWidth. Other devices use the full screen width.
        // Both are computed with the scaled context.
        if (isCenterDialog) {
            widthPx = PixelConverter.dpToPx(wrappedContext, 375);
        } else {
            widthPx = ScreenUtils.getScreenWidth(wrappedContext);
        }

        LinearLayout.LayoutParams params = PayChannelUtils.createItemLayoutParams(context, count, widthPx);

        for (PayState item : channels) {
            View view = PayChannelUtils.createChannelView(getActivity(), item);

            // Each row gets its own listener, which finds the row's channel through the view's
            // tag.
            view.setOnClickListener(new CouponChannelClickListener());

            payChannelContainer.addView(view, params);
        }
    }

    /**
     * Falls back to the application context once the panel no longer has an activity.
     */
    private Context getSafeContext() {
        Context context = getActivity();
        return context != null ? context : AppContext.getContext();
    }

    private void showTitle() {
        productNameView.setText(orderTitle);
    }

    /**
     * Builds rows from the channel types in PayChannelConfig. With an empty list nothing is
     * rendered and selectedChannel keeps its earlier value, which is null on first use.
     */
    private void loadChannels() {
        List<PayState> channels = PayChannelUtils
                .buildPayChannelItems(PayChannelConfig.getInstance().channelTypes);
        if (!channels.isEmpty()) {
            selectedChannel = channels.get(0);
            renderPayChannels(channels);
        }
    }

    // -----------------------------开放方法-----------------------------------//
    public static void show(Activity activity, InternalPayInfo orderInfo,
                            LeCoinPrice payOrderInfo, BridgeApi resultCallback) {
        // The callback is set before show and loadData so that any result they trigger reaches
        // the caller.
        PayPanelView panelView = new PayPanelView(activity,
                orderInfo, payOrderInfo);
        panelView.resultCallback = resultCallback;

        panelView.showTitle();
        panelView.show();
        panelView.loadData();
    }

    private boolean isQuerying() {
        // Only channel type 2 counts as querying. That check gates the querying dialog on resume.
        return selectedChannel != null && selectedChannel.channelType == 2;
    }

    private void showQuerying() {
        if (isQuerying()) {
            showLoadingDialog("正在查询");
        }
    }

    /**
     * Counts the coupons usable for payMode among presenter.channelList. With none it returns the
     * mpg_pay_coupon_null string. Otherwise the count fills mpg_pay_coupon_use_number; for
     * example, 3 usable coupons give the argument "3".
     */
    private String buildCouponText() {
        String text;
        List<Coupon> usableCoupons =
                PayChannelUtils.filterCouponsForChannel(payMode, presenter.channelList);
        if (usableCoupons.isEmpty()) {
            text = ResourceHelper.getString("mpg_pay_coupon_null");
        } else {
            text = ResourceHelper.getFormattedString("mpg_pay_coupon_use_number",
                    new Object[]{String.valueOf(usableCoupons.size())});
        }
        return text;
    }

    @Override
    public int getGravity() {
        return isCenterDialog ? Gravity.CENTER : Gravity.BOTTOM;
    }

    @Override
    public int getWidth() {
        return isCenterDialog ? dpToPx(375) : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Measures the content at the dialog width with an unbounded height to get a fixed pixel
     * height. Before inflation, or when no positive height is found, it falls back to
     * WRAP_CONTENT.
     */
    @Override
    public int getHeight() {
        final View view = contentView;
        if (view == null) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        int width = getWidth();
        // On phones getWidth returns MATCH_PARENT, which is -1, so the real screen width is used
        // for measuring instead.
        if (width <= 0) {
            width = ScreenUtils.getScreenWidth(getActivity());
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        int height = view.getMeasuredHeight();
        // If measuring yields 0, a positive height fixed in the layout params is used. A negative
        // value such as MATCH_PARENT still ends in WRAP_CONTENT.
        if (height <= 0 && view.getLayoutParams() instanceof ViewGroup.LayoutParams) {
            height = view.getLayoutParams().height;
        }
        return height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected Context createContext(Activity activity) {
        // Wraps the activity with PayLayout.scale, the same scaling renderPayChannels applies when
        // computing row width.
        return PayLayout.scale(activity);
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("mpg_pay_panel_view");
    }

    @Override
    public void initView() {
        // Set first because the background choice below and renderPayChannels, reached through
        // loadChannels, both read it.
        isCenterDialog = ScreenUtils.isTablet(getActivity());

        EventTracker.trackPanelShow();
        bindViews();

        // Posting delays the read until after layout, since getHeight is 0 before the view is laid
        // out. Until then, dialogs opened from this panel receive 0.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = contentView.getHeight();
            }
        });

        contentView.setBackgroundResource(
                ResourceHelper.getDrawableId(isCenterDialog ? "mpg_shape_white_corner_16" : "mpg_shape_white_top_corner_16"));

        // Channel rows get their listeners as they are rendered. bindListeners only covers the
        // fixed close, coupon, pay and service controls.
        loadChannels();
        bindListeners();
    }

    /**
     * 刷新金额；刷新支付按钮；
     */
    public void refreshView() {
        refreshPrice();
        refreshPayButton();
    }

    @Override
    public void showBalanceInsufficient() {
        if (getActivity() != null) {
            // Model store item 70 supplies the url and title of the page that opens. A source
            // parameter is appended to the url first.
            Protocol urlConfig = SdkCore.getInstance().getModelStore().getItem(70);
            String encodeUrl = GameUrls.appendSourceParam(urlConfig.url);
            MpgWebActivity.start(getActivity(), encodeUrl, urlConfig.title);
        }
    }

    @Override
    public void showLimitedTip() {
        if (getActivity() != null && selectedChannel != null) {
            // The amount is in fen. The balance falls back to 0 when no le coin balance is loaded.
            final int payAmountFen = PayChannelUtils.getFinalAmount(payMode, presenter.getPayOrder(), presenter.selectedChannel);
            PayOrder payRecord = PayChannelConfig.getInstance().channelInfo;
            LeCoinPayConfirmDialogFragment.show(getActivity().getFragmentManager(),
                    payAmountFen,
                    payRecord == null ? 0L : payRecord.leCoins,
                    contentHeight,
                    new LeCoinPayConfirmDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // selectedChannel is read when the user confirms, not when the dialog
                            // opened.
                            presenter.payWithType(selectedChannel.channelType);
                        }
                    });
        }
    }

    @Override
    public void showPayError(int code, String error) {
        if (getActivity() != null) {
            PayErrorHandler.handleError(getActivity(), code, error);
        }
    }

    @Override
    public void onAccountRefreshed() {
        // Only for channel type 32 is the button text redrawn after an account refresh. The price
        // texts are left unchanged.
        if (selectedChannel != null && selectedChannel.channelType == 32) {
            payButton.setText(PayChannelUtils.getStatusText(
                    selectedChannel, presenter.getPayOrder(),
                    payMode, presenter.selectedChannel));
        }
    }

    @Override
    public void onPayInterrupted(int channelId) {
        // The retry keeps the same channel id and runs inside DialogHelper.runWithDialog, posted
        // through ThreadUtil rather than called directly.
        ThreadUtil.post(() -> DialogHelper.runWithDialog(getActivity(), () -> {
            presenter.payWithType(channelId);
        }));
    }

    @Override
    public void showToast(final String qrUrl) {
        // Returns silently when there is no activity, no selected channel or an unsupported
        // channel type, so qrUrl is then ignored.
        if (getActivity() == null || selectedChannel == null || !PayChannels.isSupportedChannel(selectedChannel.channelType)) {
            return;
        }

        String amountText = PayChannelUtils.getAmountText(selectedChannel, presenter.getPayOrder(), payMode, presenter.selectedChannel);

        // The scan dialog is sized from this panel: its current width (0 when not inflated) and
        // contentHeight. Cancelling it calls presenter.exitPay, not cancelPay, so resultCallback
        // is not notified from this path.
        PayScanCodeDialogFragment.newInstance(getActivity().getFragmentManager(),
                selectedChannel.channelType,
                amountText,
                qrUrl,
                contentView == null ? 0 : contentView.getWidth(),
                contentHeight,
                new PayScanCodeDialogFragment.PayResultCallback() {
                    @Override
                    public void onPayCancelled() {
                        presenter.exitPay();
                    }
                });
    }

    @Override
    public void onPayFinished() {
        if (getActivity() == null) {
            return;
        }

        // Finds the scan dialog by the tag "PayScanCodeDialogFragment". If no fragment with that
        // tag and type is present, nothing happens.
        Fragment f = getActivity().getFragmentManager().findFragmentByTag("PayScanCodeDialogFragment");
        if (f instanceof PayScanCodeDialogFragment) {
            ((PayScanCodeDialogFragment) f).dismiss();
        }
    }

    @Override
    public void finishPay() {
        // Reports code 10 like cancelPay, but closes through closePay, which also calls
        // dismissLoadingDialog.
        if (resultCallback != null) {
            resultCallback.onPayResult(10, "pay cancel");
        }
        closePay();
    }

    public void loadData() {
        // Requests channels for payMode. The static show calls this after the panel is shown.
        presenter.loadChannels(payMode);
    }

    @Override
    protected int getWindowFlags() {
        return 512;
    }

    @Override
    protected PayPresenter createPresenter() {
        return new PayPresenter(this);
    }

    @Override
    protected void onResume() {
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // Posted work re-checks state when the panel resumes. While a payment on channel
                // type 2 is in progress, the querying dialog that onPause dismissed is shown
                // again.
                if (presenter.isPaying() && isQuerying()) {
                    showQuerying();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Calls only dismissLoadingDialog, the same call hideLoading makes. It neither cancels the
        // payment nor notifies the callback.
        dismissLoadingDialog();
    }

    @Override
    public void showLoading() {
        // Uses the same loading-dialog helper as showQuerying, with different text. onPause,
        // hideLoading and closePay all dismiss it.
        showLoadingDialog("去支付");
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    /**
     * 支付成功
     */
    @Override
    public void onPaySuccess() {
        // 返回支付成功通知
        if (resultCallback != null) {
            // Code 0 marks success. onPayFailed passes its own code through, and cancelPay and
            // finishPay report 10.
            resultCallback.onPayResult(0, "success");
        }

        // 支付ui关闭
        closePay();
    }

    /**
     * 支付失败
     */
    @Override
    public void onPayFailed(int code, String msg) {
        // 返回支付失败通知
        if (resultCallback != null) {
            resultCallback.onPayResult(code, msg);
        }

        // 支付ui关闭
        closePay();
    }

    /**
     * 优惠券变化
     */
    @Override
    public void showChannel(Coupon selectedCoupon) {
        // A selected coupon turns the row pink with orange text, an orange arrow and the coupon
        // label. Null turns it gray with the count of usable coupons. Either way refreshView
        // recomputes the price and the button.
        if (selectedCoupon != null) {
            couponTitleLayout.setBackgroundResource(ResourceHelper.getDrawableId("mpg_bg_coupon_title_pink"));
            couponContentLayout.setBackgroundResource(ResourceHelper.getDrawableId("mpg_bg_coupon_content_pink"));
            couponText.setText(PayChannelUtils.getCouponLabel(selectedCoupon));
            couponText.setTextColor(Color.parseColor("#FF7210"));
            couponText.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceHelper.getDrawableId("mpg_icon_pay_arrow_orange"), 0);
        } else {
            couponTitleLayout.setBackgroundResource(ResourceHelper.getDrawableId("mpg_bg_coupon_title_gray"));
            couponContentLayout.setBackgroundResource(ResourceHelper.getDrawableId("mpg_bg_coupon_content_gray"));
            couponText.setText(buildCouponText());
            couponText.setTextColor(Color.parseColor("#999999"));
            couponText.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceHelper.getDrawableId("mpg_icon_pay_arrow"), 0);
        }
        refreshView();
    }

    /**
     * 关闭支付界面
     */
    public void closePay() {
        // Unlike cancelPay, this also clears the loading dialog. It reports nothing itself; each
        // caller notifies resultCallback before calling it.
        dismissLoadingDialog();
        dismiss();
    }

    /**
     * Switches the selected channel. Every child in the container must carry a PayState tag,
     * because the loop casts without checking.
     */
    public class CouponChannelClickListener extends SafeClickListener {

        public CouponChannelClickListener() {
        }

        @Override
        public void onSafeClick(View v) {
            Object tag = v.getTag();
            // Returns early for untagged views, while no channel is selected yet, or when the
            // container is missing.
            if (!(tag instanceof PayState) || selectedChannel == null || payChannelContainer == null) {
                return;
            }
            PayState selected = (PayState) tag;
            // Tapping the already selected type does nothing, so channel tracking fires only on a
            // real change.
            if (selected.channelType == selectedChannel.channelType) {
                return;
            }
            selectedChannel = selected;
            EventTracker.trackChannelClick(selectedChannel.channelType);
            int count = payChannelContainer.getChildCount();
            // Marks as selected exactly the rows whose type matches, and clears the selection on
            // all the others.
            for (int i = 0; i < count; i++) {
                View child = payChannelContainer.getChildAt(i);
                final PayState data = (PayState) child.getTag();
                child.setSelected(data.channelType == selectedChannel.channelType);
            }
            refreshView();
        }

    }

    @Override
    public void show() {
        // The guard keeps repeated show calls from registering twice.
        if (!EventCenter.getInstance().hasUniversalListener(this)) {
            EventCenter.getInstance().addUniversalListener(this);
        }
        super.show();
    }

    @Override
    public void dismiss() {
        // Runs on every dismiss, including through cancelPay and closePay, so events stop reaching
        // the panel once it closes.
        EventCenter.getInstance().removeUniversalListener(this);
        super.dismiss();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        // Event id 3010 triggers presenter.initPayment. Every other id is ignored.
        if (event != null) {
            int code = event.getId();
            if (code == 3010) {
                presenter.initPayment();
            }
        }
    }
}
