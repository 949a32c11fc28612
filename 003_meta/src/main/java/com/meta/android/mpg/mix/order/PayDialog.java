/*
 * Drives the payment panel, with OrderPresenter doing the order and payment work and calling back
 * through the OrderView methods here. The static show builds the dialog, attaches the BridgeApi
 * that receives results, fills in the product name, shows it and then asks the presenter for order
 * items. initView looks up views, preselects the first configured pay channel and wires click
 * handlers. Channel, coupon and balance changes all end in refreshViews, which recomputes price
 * and button text through PayChannelUtils. Success, failure and cancel report to bridgeApi when it
 * is set and close the dialog, and the dialog is subscribed to EventCenter only between show and
 * dismiss.
 */
package com.meta.android.mpg.mix.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialog;
import com.meta.android.mpg.mix.lecoin.LeCoinPayConfirmDialogFragment;
import com.meta.android.mpg.mix.bridge.BridgeApi;
import com.meta.android.mpg.mix.pay2.PayState;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.coupon.Coupon;
import com.meta.android.mpg.mix.coupon2.CouponDialogFragment;
import com.meta.android.mpg.mix.event2.Event;
import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.event2.EventListener;
import com.meta.android.mpg.mix.order3.InternalPayInfo;
import com.meta.android.mpg.mix.order3.PayChannelConfig;
import com.meta.android.mpg.mix.order3.PayChannelUtils;
import com.meta.android.mpg.mix.order3.PayErrorHandler;
import com.meta.android.mpg.mix.payment.EventTracker;
import com.meta.android.mpg.mix.lecoin.LeCoinPrice;
import com.meta.android.mpg.mix.lecoin.PayOrder;
import com.meta.android.mpg.mix.screenadapt.DensityUtils;
import com.meta.android.mpg.mix.screenadapt.UiAdapter;
import com.meta.android.mpg.mix.gamemenu.GameUrls;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.DialogHelper;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.shared.data.model.InitConfig;
import com.meta.android.mpg.shared.data.model.Protocol;
import com.meta.android.mpg.web.MpgWebActivity;

import java.util.List;

public class PayDialog extends BaseMvpDialog<OrderPresenter> implements OrderView, EventListener {

  private RelativeLayout payParentLayout;
  private LinearLayout payChannelContainer;
  private TextView payButton;
  private ImageView closeButton;
  private TextView productNameText;
  private BridgeApi bridgeApi;
  private TextView realPriceText;
  private TextView originPriceText;
  private boolean isLandscape;
  private String productName;
  private PayState selectedChannel;
  private int payScene;

  private RelativeLayout couponItemLayout;
  private RelativeLayout couponTitleLayout;
  private RelativeLayout couponContentLayout;
  private TextView couponText;
  private boolean useBalance;

  /**
   * Content height in pixels, read after the first layout; it stays 0 until then and is passed to
   * the cancel, coupon and balance-confirm dialogs.
   */
  int panelHeight = 0;

  @Override protected int getWindowFlags() {
    return 512;
  }

  /**
   * A null payInfo leaves productName null and payScene 0, and the presenter still receives it;
   * payScene holds payInfo's price and is the value passed as payScene to every price, coupon and
   * tracking call below.
   */
  public PayDialog(Activity activity, InternalPayInfo payInfo, LeCoinPrice order) {
    super(activity);
    presenter.init(order, payInfo);
    if (payInfo != null) {
      productName = payInfo.getProductName();
      payScene = payInfo.getPrice();
    }
  }

  @Override protected OrderPresenter createPresenter() {
    return new OrderPresenter(this);
  }

  /**
   * Landscape centres the panel and portrait docks it at the bottom; isLandscape is only set in
   * initView, so a call before that sees false.
   */
  @Override public int getGravity() {
    return isLandscape ? Gravity.CENTER : Gravity.BOTTOM;
  }

  @Override public int getWidth() {
    return dpToPx(375);
  }

  @Override public int getLayoutId() {
    return ResUtils.getLayoutId("mpg_pay_panel_view");
  }

  /**
   * Views must be looked up before loadChannels and bindListeners use them.
   */
  @Override public void initView() {
    isLandscape = ScreenUtils.isLandscape(getActivity());
    EventTracker.trackPanelShow();
    initViews();
    // Height is read in a posted runnable because it is still 0 before layout.
    contentView.post(new Runnable() {
      @Override public void run() {
        panelHeight = contentView.getHeight();
      }
    });
    contentView.setBackgroundResource(
        ResUtils.getDrawableId(isLandscape ? "mpg_shape_white_corner_16" : "mpg_shape_white_top_corner_16"));
    loadChannels();
    bindListeners();
  }

  private void initViews() {
    closeButton = (ImageView) ResUtils.findViewById(contentView, "iv_dialog_close");
    productNameText = (TextView) ResUtils.findViewById(contentView, "tv_product_name");
    realPriceText = (TextView) ResUtils.findViewById(contentView, "tv_pay_real_price");
    originPriceText = (TextView) ResUtils.findViewById(contentView, "tv_pay_origin_price");
    payChannelContainer = (LinearLayout) ResUtils.findViewById(contentView, "ll_pay_channel");

    payButton = (TextView) ResUtils.findViewById(contentView, "tv_pay_btn");
    payParentLayout = (RelativeLayout) ResUtils.findViewById(contentView, "rl_parent_pay");

    // Strike-through marks the origin price as crossed out beside the real price.
    originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    couponItemLayout = (RelativeLayout) ResUtils.findViewById(contentView, "rl_coupon_item");
    couponText = (TextView) ResUtils.findViewById(contentView, "tv_coupon");
    couponTitleLayout = (RelativeLayout) ResUtils.findViewById(contentView, "rl_parent_coupon_title");
    couponContentLayout = (RelativeLayout) ResUtils.findViewById(contentView, "rl_parent_coupon_content");
    // The coupon row is visible only when an init config exists and its needCoupon is true; a
    // missing config hides it.
    boolean value = true;
    InitConfig initConfig = SdkCore.getInstance().getInitConfig();

    if (initConfig == null || false == initConfig.needCoupon) {
      value = false;
    }

    if (value) {
      couponItemLayout.setVisibility(View.VISIBLE);
    } else {
      couponItemLayout.setVisibility(View.GONE);
    }
  }

  private void bindListeners() {
    closeButton.setOnClickListener(new CloseClickListener(PayDialog.this));

    couponText.setOnClickListener(new SafeClickListener() {
      @Override public void onSafeClick(View v) {
        EventTracker.trackClick("优惠券按钮");
        showCouponDialog();
      }
    });

    // The whole button area takes the tap; with no selected channel, as after an empty channel
    // list, it does nothing, otherwise it tracks the tap with channel info, product and selected
    // item and hands the channel type to the presenter.
    payParentLayout.setOnClickListener(new SafeClickListener() {
      @Override public void onSafeClick(View v) {
        if (selectedChannel != null) {
          EventTracker.trackClick(selectedChannel.message + "支付按钮");
          EventTracker.trackPayClick(selectedChannel.channelType, payScene,
              PayChannelConfig.getInstance().channelInfo, presenter.getProduct(),
              presenter.selectedItem);
          presenter.onPayTypeChanged(selectedChannel.channelType);
        }
      }
    });

    ResUtils.findViewById(contentView, "btn_pay_service").setOnClickListener(new SafeClickListener() {
      @Override public void onSafeClick(View v) {
        EventTracker.trackClick("客服");
        MpgWebActivity.openService(getActivity());
      }
    });
  }

  private void showCouponDialog() {
    if (getActivity() == null) {
      return;
    }
    // Passes the current coupon id, or null when the presenter has no selected item.
    String couponId = presenter.selectedItem == null ? null : presenter.selectedItem.couponId;
    CouponDialogFragment.show(getActivity().getFragmentManager(), payScene,
        presenter.orderItems, couponId, useBalance, panelHeight,
        new CouponDialogFragment.CouponSelectListener() {
          // The picker result replaces the balance flag and the presenter's coupon list before
          // redrawing; showSelectedCoupon runs refreshViews again.
          @Override public void onCouponSelected(boolean useBalance, List<Coupon> validCoupons, Coupon selectedCoupon) {
            PayDialog.this.useBalance = useBalance;
            presenter.setCouponList(validCoupons, selectedCoupon);
            refreshViews();
            showSelectedCoupon(selectedCoupon);
          }
        });
  }

  /**
   * Reports code 10 with "pay cancel" to the bridge, if set, before the presenter cancels and the
   * dialog closes.
   */
  final void onPayCancel() {
    if (bridgeApi != null) {
      bridgeApi.onPayResult(10, "pay cancel");
    }

    presenter.cancelPay();
    dismiss();
  }

  ///////////////////////////////////////////////////////////////////////////
  // Views
  ///////////////////////////////////////////////////////////////////////////
  private void refreshPriceText() {
    // Both texts depend on the selected channel, product, payScene and selected coupon item, so a
    // change to any of these is only seen after refreshViews.
    String realPrice =
        PayChannelUtils.getPriceText(selectedChannel, presenter.getProduct(), payScene, presenter.selectedItem);
    realPriceText.setText(realPrice);

    originPriceText.setText(PayChannelUtils.getPriceDetailText(selectedChannel,
        presenter.getProduct(), payScene, presenter.selectedItem));
  }

  private void refreshPayButton() {
    payParentLayout.setBackgroundResource(PayChannelUtils.getButtonBackground(selectedChannel));
    payButton.setText(PayChannelUtils.getPayHintText(selectedChannel, presenter.getProduct(), payScene,
        presenter.selectedItem));

    // The channel's errorCode serves as the left drawable resource id; 0 clears the icon when no
    // channel is selected.
    int res = 0;
    if (selectedChannel != null) {
      res = selectedChannel.errorCode;
    }

    payButton.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
  }

  private void showChannels(List<PayState> channels) {
    payChannelContainer.removeAllViews();
    int count = channels.size();
    int screenWidth;
    // Landscape lays items across the panel's fixed 375dp width, portrait across the full screen
    // width; that width and the item count yield one LayoutParams shared by all items.
    Context context = UiAdapter.wrap(AppContext.get());
    if (isLandscape) {
      screenWidth = DensityUtils.dp2px(context, 375);
    } else {
      screenWidth = ScreenUtils.getScreenWidth(context);
    }
    LinearLayout.LayoutParams layoutParams =
        PayChannelUtils.createItemLayoutParams(count, screenWidth);

    for (PayState channel : channels) {
      View view = PayChannelUtils.createChannelView(getActivity(), channel);
      // CouponItemClickListener reads each view's tag as its PayState.
      view.setOnClickListener(new CouponItemClickListener());
      payChannelContainer.addView(view, layoutParams);
    }
  }

  /**
   * Handles taps on pay channel items, ignoring views without a PayState tag, taps while no
   * channel is selected and taps on the channel already selected.
   */
  public class CouponItemClickListener extends SafeClickListener {
    @Override public void onSafeClick(View v) {
      Object object = v.getTag();
      if (object instanceof PayState) {
        if (selectedChannel == null) {
          return;
        }

        if (payChannelContainer == null) {
          return;
        }

        PayState payState = (PayState) object;
        if (payState.channelType == selectedChannel.channelType) {
          return;
        }

        selectedChannel = payState;
        EventTracker.trackChannelClick(payState.channelType);

        // Re-marks every child so only views whose tag has the new channel type show as selected;
        // the cast expects every child's tag to be a PayState.
        int childCount = payChannelContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
          View check = payChannelContainer.getChildAt(i);
          PayState channel = (PayState) check.getTag();
          check.setSelected(channel.channelType == selectedChannel.channelType);
        }

        refreshViews();
      }
    }
  }

  private void showProductName() {
    productNameText.setText(productName);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Regist channel
  ///////////////////////////////////////////////////////////////////////////

  private void loadChannels() {
    // An empty list leaves selectedChannel null and the container empty, which makes the pay
    // button and channel taps do nothing; otherwise the first channel is preselected.
    List<PayState> validList = PayChannelUtils.buildPayStates(PayChannelConfig.getInstance().channelTypes);
    if (validList.isEmpty()) {
      return;
    }
    selectedChannel = validList.get(0);
    showChannels(validList);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Show
  ///////////////////////////////////////////////////////////////////////////

  public static void show(Activity activity, InternalPayInfo payInfo,
      LeCoinPrice order, BridgeApi bridgeApi) {
    // bridgeApi is attached before show so every later result can reach it, and order items load
    // only after the dialog is shown.
    PayDialog payPanel = new PayDialog(activity, payInfo, order);
    payPanel.bridgeApi = bridgeApi;
    payPanel.showProductName();
    payPanel.show();
    payPanel.loadData();
  }

  /**
   * Only channel type 2 counts; onResume uses this to bring back the querying spinner during a
   * payment.
   */
  private boolean isQuerying() {
    return selectedChannel != null && selectedChannel.channelType == 2;
  }

  private void showQuerying() {
    if (isQuerying()) {
      showLoadingDialog("正在查询");
    }
  }

  /**
   * Counts coupons applicable to payScene among the order items; with 3 applicable the format
   * string gets "3", with none the empty hint is used.
   */
  private String getCouponHint() {
    List<Coupon> coupons = PayChannelUtils.filterApplicable(payScene, presenter.orderItems);
    if (coupons.isEmpty()) {
      return ResUtils.getString("mpg_pay_coupon_null");
    } else {
      return ResUtils.getFormattedString("mpg_pay_coupon_use_number",
          new Object[] {String.valueOf(coupons.size())});
    }
  }

  @Override public void showBalanceNotEnough() {
    if (getActivity() != null) {
      // Opens the page of protocol item 70 with a source parameter appended to its url.
      Protocol protocol = SdkCore.getInstance().getModelStore().getItem(70);
      String url = GameUrls.appendSourceParam(protocol.url);
      MpgWebActivity.start(getActivity(), url, protocol.title);
    }
  }

  @Override public void showBalanceEnough() {
    if (getActivity() == null) {
      return;
    }

    if (selectedChannel == null) {
      return;
    }
    // The confirm dialog gets the pay price and the leCoins balance, 0 when no channel info is
    // loaded; confirming pays with whatever channel is selected at that moment.
    int amount = PayChannelUtils.getPayPrice(payScene,
        presenter.getProduct(), presenter.selectedItem);
    PayOrder channelInfo = PayChannelConfig.getInstance().channelInfo;
    LeCoinPayConfirmDialogFragment.show(getActivity().getFragmentManager(),
        amount, channelInfo == null ? 0L : channelInfo
            .leCoins,
        panelHeight, new LeCoinPayConfirmDialogFragment.OnConfirmListener() {
          @Override public void onConfirm() {
            presenter.pay(selectedChannel.channelType);
          }
        });
  }

  @Override public void showPayError(int errorCode, String errorMessage) {
    if (getActivity() != null) {
      PayErrorHandler.handleError(getActivity(),
          errorCode, errorMessage);
    }
  }

  @Override public void refreshPayState() {
    if (selectedChannel != null) {
      // Only channel type 32 has its button text refreshed here; other channels keep theirs.
      if (selectedChannel.channelType == 32) {
        payButton.setText(
            PayChannelUtils.getPayHintText(selectedChannel, presenter.getProduct(),
                payScene, presenter.selectedItem));
      }
    }
  }

  /**
   * Moves to the UI thread and runs the presenter's pay for the given channel through
   * DialogHelper.runWithDialog.
   */
  @Override public void restorePayType(int payChannel) {
    ThreadUtil.runOnUiThread(() -> DialogHelper.runWithDialog(getActivity(),
        () -> presenter.pay(payChannel)));
  }

  public void loadData() {
    // payScene picks which order items the presenter loads.
    presenter.loadOrderItems(payScene);
  }

  @Override public void onResume() {
    ThreadUtil.runOnUiThread(new Runnable() {
      @Override public void run() {
        // onPause dismisses any loading dialog, so resuming mid-payment on the querying channel
        // shows the querying one again.
        if (presenter.isPaying() && isQuerying()) {
          showQuerying();
        }
      }
    });
  }

  @Override public void onPause() {
    dismissLoadingDialog();
  }

  @Override public void showLoading() {
    showLoadingDialog("去支付");
  }

  @Override public void hideLoading() {
    dismissLoadingDialog();
  }

  /**
   * Reports code 0 to the bridge, if set, then finishPay closes the loading dialog and the panel.
   */
  @Override public void onPaySuccess() {
    if (bridgeApi != null) {
      bridgeApi.onPayResult(0, "success");
    }

    finishPay();
  }

  /**
   * Passes the presenter's code and message to the bridge, if set, before closing like a success.
   */
  @Override public void onPayFailed(int code, String msg) {
    if (bridgeApi != null) {
      bridgeApi.onPayResult(code, msg);
    }

    finishPay();
  }

  /**
   * A chosen coupon switches the row to pink styling with its display name; null returns it to
   * gray with the count hint; both end in refreshViews.
   */
  @Override public void showSelectedCoupon(Coupon coupon) {
    if (coupon != null) {
      couponTitleLayout.setBackgroundResource(ResUtils.getDrawableId("mpg_bg_coupon_title_pink"));
      couponContentLayout.setBackgroundResource(ResUtils.getDrawableId("mpg_bg_coupon_content_pink"));
      couponText.setText(PayChannelUtils.getCouponDisplayName(coupon));
      couponText.setTextColor(Color.parseColor("#FF7210"));
      couponText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
          ResUtils.getDrawableId("mpg_icon_pay_arrow_orange"), 0);
    } else {
      couponTitleLayout.setBackgroundResource(ResUtils.getDrawableId("mpg_bg_coupon_title_gray"));
      couponContentLayout.setBackgroundResource(ResUtils.getDrawableId("mpg_bg_coupon_content_gray"));
      couponText.setText(getCouponHint());
      couponText.setTextColor(Color.parseColor("#999999"));
      couponText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
          ResUtils.getDrawableId("mpg_icon_pay_arrow"), 0);
    }
    refreshViews();
  }

  public void refreshViews() {
    refreshPriceText();
    refreshPayButton();
  }

  public void finishPay() {
    dismissLoadingDialog();
    dismiss();
  }

  @Override public void show() {
    // The check keeps repeated show calls from adding this listener twice; dismiss removes it.
    if (!EventCenter.getInstance().hasUniversalListener(this)) {
      EventCenter.getInstance().addUniversalListener(this);
    }
    super.show();
  }

  @Override public void dismiss() {
    // 结束时移除订阅
    EventCenter.getInstance().removeUniversalListener(this);
    super.dismiss();
  }

  @Override public void onEvent(@NonNull Event event) {
    if (event == null) {
      return;
    }

    // Event 3010 makes the presenter register its pay listener; other ids are ignored.
    if (event.getId() == 3010) {
      presenter.registerPayListener();
    }
  }
}
