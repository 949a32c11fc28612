/*
 * Shows a popup listing either vouchers or gift packs, grouped into received, available and, for
 * vouchers only, locked sections, and lets the user claim items. A call to load binds the popup
 * views, fetches the list through GiftApi, stores it in voucherData or packData and renders it.
 * When a fetch fails or returns nothing, showNull is used instead. Free items are claimed straight
 * through GiftApi; priced items open ExchangeDialog after their index is saved in pendingPosition,
 * and addReceivedItem later moves the exchanged item into the stored received list and re-renders.
 * The singleton keeps the activity, root view, data and pending index across loads.
 */
package com.meta.android.mpg.ui.welfare.gift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.pay.ui.feature.FeatureView;
import com.meta.android.mpg.foundation.internal.PopupHelper;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.net.ResultCallback;
import com.meta.android.mpg.common.util.ClickFilter;
import com.meta.android.mpg.common.util.ClipboardToaster;
import com.meta.android.mpg.mix.screenadapt.DensityUtils;
import com.meta.android.mpg.common.util.VersionFormatter;
import com.meta.android.mpg.payment.bean.AllPackBean;
import com.meta.android.mpg.payment.bean.AllVoucherBean;
import com.meta.android.mpg.payment.bean.GiftBean;
import com.meta.android.mpg.payment.bean.Pack;
import com.meta.android.mpg.payment.bean.VoucherBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation for displaying the gift list popup.
 */
public final class GiftListView {

  // 单例模式
  public static GiftListView getInstance() { return SingletonHolder.INSTANCE; }
  /**
   * The holder class is loaded on the first getInstance call, so the single instance is created
   * lazily and without explicit locking.
   */
  private static class SingletonHolder {
    @SuppressLint("StaticFieldLeak")
    private static final GiftListView INSTANCE = new GiftListView();
  }

  /**
   * Private so that getInstance is the only way to reach the shared state.
   */
  private GiftListView() {}

  /**
   * The last fetched voucher data. It is replaced on every successful voucher load and edited in
   * place by claims and by addReceivedItem.
   */
  private AllVoucherBean.Item voucherData;
  /**
   * The pack counterpart of voucherData, with the same lifetime.
   */
  private AllPackBean.Item packData;

  /**
   * The popup content view. It is shared by both list types and handed to PopupHelper for
   * attaching and removing.
   */
  View rootView;

  private TextView titleView;
  private LinearLayout receivedLayout;
  private LinearLayout availableLayout;
  private LinearLayout lockedLayout;
  private ImageView closeIcon;

  /**
   * Built lazily by getItemLayoutParams, then shared by every item view in every section.
   */
  private LinearLayout.LayoutParams itemLayoutParams;

  // 正在兑换的条目索引
  int pendingPosition;

  /**
   * Set on each load and read by every render and callback, so a callback that arrives after a
   * later load works with the newer activity.
   */
  Activity activity;

  private void bindViews(Activity activity) {
    // rootView is inflated again whenever the activity changes and reused otherwise. The lookups
    // below rerun on every load.
    if (rootView == null || rootView.getContext() != activity) {
      rootView = ResourceUtils.inflateLayout(activity, "mpg_welfare_view_gift_list");
    }
 // 标题
    titleView = rootView.findViewById(ResourceUtils.getId(activity, "titleTv"));
 // 已领卡片容器
    receivedLayout = rootView.findViewById(ResourceUtils.getId(activity, "receivedLayout"));
 // 可领卡片容器
    availableLayout = rootView.findViewById(ResourceUtils.getId(activity, "availableLayout"));
 // 锁定卡片容器
    lockedLayout = rootView.findViewById(ResourceUtils.getId(activity, "lockedLayout"));
 // 关闭按钮
    closeIcon = rootView.findViewById(ResourceUtils.getId(activity, "closeIv"));
  }

  /**
   * Fills the three voucher sections from voucherData and then attaches the popup. If there is no
   * data, or all three lists are empty, it shows the empty tip instead and leaves the popup
   * detached.
   */
  private void renderVouchers() {
    // 空值检查（服务端返回 null 或没有优惠券）
    if (voucherData == null) {
      showNull(ResourceUtils.getString(activity, "mpg_voucher_null"), 2);
      return;
    }
    if (isEmpty(voucherData.getReceived()) && isEmpty(voucherData.getAvailable()) && isEmpty(voucherData.getLocked())) {
      showNull(ResourceUtils.getString(activity, "mpg_voucher_null"), 2);
      return;
    }
    // 已领取优惠券
    List<VoucherBean> receivedVouchers = voucherData.getReceived();
    if (isEmpty(receivedVouchers)) {
      receivedLayout.setVisibility(View.GONE);
    } else {
      receivedLayout.setVisibility(View.VISIBLE);
      // Every child except the one at index 0 is removed, so repeated renders replace the items
      // rather than adding more.
      receivedLayout.removeViews(1, receivedLayout.getChildCount() - 1);
      int i = 0;
      for (final VoucherBean bean : receivedVouchers) {
        // The index is taken before the null check, so it stays equal to the bean's index in its
        // source list even when earlier items are skipped. addReceivedItem relies on that when it
        // removes from the available list.
        final int position = i++;
        View voucherView = createVoucherItem(activity, bean, position);
        if (voucherView != null) {
          receivedLayout.addView(voucherView, getItemLayoutParams());
        }
      }
    }
    // 可领取优惠券
    List<VoucherBean> availableVouchers = voucherData.getAvailable();
    if (isEmpty(availableVouchers)) {
      availableLayout.setVisibility(View.GONE);
    } else {
      availableLayout.setVisibility(View.VISIBLE);
      availableLayout.removeViews(1, availableLayout.getChildCount() - 1);
      int i = 0;
      for (final VoucherBean bean : availableVouchers) {
        final int position = i++;
        View voucherView = createVoucherItem(activity, bean, position);
        if (voucherView != null) {
          availableLayout.addView(voucherView, getItemLayoutParams());
        }
      }
    }
    // 暂未解锁优惠券
    List<VoucherBean> vouchers = voucherData.getLocked();
    if (isEmpty(vouchers)) {
      lockedLayout.setVisibility(View.GONE);
    } else {
      lockedLayout.setVisibility(View.VISIBLE);
      lockedLayout.removeViews(1, lockedLayout.getChildCount() - 1);
      int i = 0;
      for (final VoucherBean bean : vouchers) {
        final int position = i++;
        View voucherView = createVoucherItem(activity, bean, position);
        if (voucherView != null) {
          lockedLayout.addView(voucherView, getItemLayoutParams());
        }
      }
    }
    // Attaching only happens here, after all sections are filled.
    PopupHelper.getInstance().attachView(activity, rootView, 6);
  }

  /**
   * Works like renderVouchers, but only the received and available lists count toward the empty
   * check.
   */
  private void renderPacks() {
    // 空值检查（服务端返回 null 或没有礼包）
    if (packData == null) {
      showNull(ResourceUtils.getString(activity, "mpg_pack_null"), 1);
      return;
    }
    // A pack item with locked data would never be shown, because the locked section is always
    // hidden below.
    if (isEmpty(packData.getReceived()) && isEmpty(packData.getAvailable())) {
      showNull(ResourceUtils.getString(activity, "mpg_pack_null"), 1);
      return;
    }
    // 礼包没有未解锁状态
    lockedLayout.setVisibility(View.GONE);
    // 渲染已领取礼包列表
    List<Pack> receivedPacks = packData.getReceived();
    if (isEmpty(receivedPacks)) {
      receivedLayout.setVisibility(View.GONE);
    } else {
      receivedLayout.setVisibility(View.VISIBLE);
      receivedLayout.removeViews(1, receivedLayout.getChildCount() - 1);
      int i = 0;
      for (final Pack pack : receivedPacks) {
        final int position = i++;
        View packItemView = createPackItem(activity, pack, position);
        if (packItemView != null) {
          receivedLayout.addView(packItemView, getItemLayoutParams());
        }
      }
    }
    // 渲染可领取礼包列表
    List<Pack> availablePacks = packData.getAvailable();
    if (isEmpty(availablePacks)) {
      availableLayout.setVisibility(View.GONE);
    } else {
      availableLayout.setVisibility(View.VISIBLE);
      availableLayout.removeViews(1, availableLayout.getChildCount() - 1);
      int i = 0;
      for (final Pack pack : availablePacks) {
        final int position = i++;
        View packItemView = createPackItem(activity, pack, position);
        if (packItemView != null) {
          availableLayout.addView(packItemView, getItemLayoutParams());
        }
      }
    }
    PopupHelper.getInstance().attachView(activity, rootView, 6);
  }

  /**
   * The top margin is converted with the activity current at the first call and reused for all
   * later items, including those under later activities.
   */
  private LinearLayout.LayoutParams getItemLayoutParams() {
    if (itemLayoutParams == null) {
      itemLayoutParams = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      itemLayoutParams.topMargin = DensityUtils.dpToPx(activity, 8.0F);
    }
    return itemLayoutParams;
  }

  /**
   * Removes the popup before delegating to FeatureView. Vouchers pass type 2 and packs pass type
   * 1.
   */
  private void showNull(String desc, int type) {
    PopupHelper.getInstance().removeView(activity, rootView);
    FeatureView.getInstance().showNullTip(desc, type);
  }

 // 创建礼包条目
  private View createPackItem(Context context, final Pack data, final int position) {
    View view = ResourceUtils.inflateLayout(context, "mpg_welfare_view_item_pack");
    PackViewHolder holder = PackViewHolder.of(view);
 // 绑定基本信息
    holder.nameView.setText(data.getName());
    holder.timeView.setText(data.getValidity());
    holder.contentView.setText(data.getPropDesc());
 // 根据领取状态显示不同UI
    if (1 == data.getObtainStatus()) {
      // A status 1 pack shows its stored code. A status 2 pack starts in the claimable look with
      // no code.
      updatePackState(holder, data.getPrice(), data.getPriceType(), data.getCode());
    } else if (2 == data.getObtainStatus()) {
      updatePackState(holder, data.getPrice(), data.getPriceType(), null);
      holder.getButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (ClickFilter.isFastClick(v.getId())) {
            return;
          }
          // Priced packs go through ExchangeDialog. The popup is removed so the dialog stands
          // alone, and pendingPosition records which available item addReceivedItem should remove
          // later.
          if (data.getPrice() > 0) {
            pendingPosition = position;
            ExchangeDialog.getInstance().show(activity, data, 0);
            PopupHelper.getInstance().removeView(activity, rootView);
          } else {
            claimPack(context, holder, data);
          }
        }
      });
    } else {
      // Only statuses 1 and 2 produce a view.
      return null;
    }
    return view;
  }

 // 领取礼包
  private void claimPack(final Context context, final PackViewHolder holder, final Pack data) {
    // On success the code is read from the response map and the holder is switched to the received
    // look. On any failure the claimable look is restored and a toast is shown, using the server
    // message if there is one and otherwise the default failure string.
    GiftApi.bindGiftBag(data.getPropId(), new ResultCallback<GiftBean>() {
      @Override
      public void onSuccess(GiftBean result) {
        if (result != null && result.isSuccess() && result.getData() != null) {
          try {
            // A non-String value here throws ClassCastException. The catch below turns that into
            // the failure path.
            String code = (String) result.getData().get("propOringinal");
            updatePackState(holder, data.getPrice(), data.getPriceType(), code);
            // The item keeps the claim, so a list rebuilt later shows it claimed.
            data.setObtainStatus(1);
            data.setCode(code);
            ClipboardToaster.showToast(context, ResourceUtils.getString(context, "mpg_gift_get_success"));
            return;
          } catch (Throwable throwable) {
            // 解析失败，按领取失败处理
          }
        } else if (result != null && !TextUtils.isEmpty(result.getReturnMsg())) {
          onGiftFailed(result.getReturnMsg());
          return;
        }
        // This is reached when the result is unusable, when parsing threw, or when there is no
        // server message.
        onGiftFailed(null);
      }

      @Override
      public void onFailure(String msg) {
        onGiftFailed(null);
      }

      private void onGiftFailed(String msg) {
        // The claimable branch of updatePackState leaves the get-button listener in place, so the
        // user can retry after a failure.
        updatePackState(holder, data.getPrice(), data.getPriceType(), null);
        if (TextUtils.isEmpty(msg)) {
          msg = ResourceUtils.getString(context, "mpg_gift_get_fail");
        }
        ClipboardToaster.showToast(context, msg);
      }
    });
  }

 // 更新礼包状态
  private void updatePackState(PackViewHolder holder, int price, int priceType, final String code) {
    // The context is taken from the item view for strings. Drawables are still resolved through
    // the activity field.
    final Context context = holder.itemView.getContext();
    // Only a non-empty code counts as claimed. For example, null and "" both fall through to the
    // claimable look.
    if (code != null && code.length() > 0) {
      holder.getButton.setText(ResourceUtils.getString(context, "mpg_gift_received"));
      holder.getButton.setBackgroundResource(ResourceUtils.getDrawableId(activity, "mpg_btn_big_round_rect_gray"));
      holder.getButton.setOnClickListener(null);
      holder.conditionView.setText("");
      holder.codeLayout.setVisibility(View.VISIBLE);
      holder.codeView.setText(code);
      holder.copyButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ClipboardToaster.copyToClipboard(context, code);
          ClipboardToaster.showToast(context, ResourceUtils.getString(context, "mpg_copy_code_toast"));
        }
      });
    } else {
      // The price line comes from VersionFormatter, and the code row is hidden and cleared.
      holder.getButton.setText(ResourceUtils.getString(context, "mpg_get_right_now"));
      holder.getButton.setBackgroundResource(ResourceUtils.getDrawableId(activity, "mpg_selector_btn_big_round_rect_orange"));
      holder.conditionView.setText(VersionFormatter.formatPrice(price, priceType));
      holder.codeLayout.setVisibility(View.GONE);
      holder.codeView.setText("");
      holder.copyButton.setOnClickListener(null);
    }
  }

  /**
   * Resolves the pack item's child views by resource name when it is constructed.
   */
  private static class PackViewHolder extends BaseViewHolder {
    TextView nameView;
    TextView timeView;
    Button getButton;
    TextView conditionView;
    TextView contentView;
    LinearLayout codeLayout;
    TextView codeView;
    Button copyButton;

    public static PackViewHolder of(View root) {
      return new PackViewHolder(root);
    }

    public PackViewHolder(View root) {
      super(root);
      nameView = findView(root, "packNameTv");
      timeView = findView(root, "packTimeTv");
      getButton = findView(root, "packGetBtn");
      conditionView = findView(root, "packConditionTv");
      contentView = findView(root, "packContentTv");
      codeLayout = findView(root, "codeLayout");
      codeView = findView(root, "codeTv");
      copyButton = findView(root, "copyBtn");
    }
  }

  /**
   * Builds one voucher card and returns null for any obtain status outside 1 to 3.
   */
  private View createVoucherItem(final Context context, final VoucherBean data, final int position) {
    View view = ResourceUtils.inflateLayout(context, "mpg_welfare_view_item_voucher");
    final VoucherViewHolder holder = new VoucherViewHolder(view);
 // 渲染减免金额（兼容 value 和 cut 两种字段）
    int amount;
    // value is used when it is positive and cut otherwise. For example, value 0 and cut 500 give
    // 500.
    if (data.getValue() > 0) {
      amount = data.getValue();
    } else {
      amount = data.getCut();
    }
 // 渲染使用门槛（有门槛：满X可用，无门槛：无门槛）
    if (data.getTotal() > 0) {
      holder.amountView.setText(VersionFormatter.formatAmount(amount));
      // total is divided with integer division, so 1999 gives 19 and any total from 1 to 99 gives
      // 0.
      holder.conditionView.setText(ResourceUtils.getFormattedString(context, "mpg_voucher_threshold",
              data.getTotal() / 100));
    } else {
      holder.amountView.setText(VersionFormatter.formatAmount(amount));
      holder.conditionView.setText(ResourceUtils.getString(context, "mpg_voucher_threshold_none"));
    }
    Spannable span = new SpannableString(holder.amountView.getText());
    // The size is given in dip, so the first character is drawn at 12dp. The formatted
    // amount must have at least one character or setSpan throws.
    span.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    holder.amountView.setText(span);
    holder.nameView.setText(data.getName());
    holder.timeView.setText(data.getValidity());
 // 领取状态（1:已领取 2:可领取 3:暂未解锁）
    if (1 == data.getObtainStatus()) {
      // A received voucher shows neither the claim row nor the lock icon.
      holder.getLayout.setVisibility(View.GONE);
      holder.lockedIcon.setVisibility(View.GONE);
    } else if (2 == data.getObtainStatus()) {
      holder.getLayout.setVisibility(View.VISIBLE);
      // The claim row shows the formatted price for this voucher.
      holder.contentView.setText(VersionFormatter.formatPrice(data.getPrice(), data.getPriceType()));
      holder.getButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (ClickFilter.isFastClick(v.getId())) {
            return;
          }
          if (data.getPrice() > 0) {
            pendingPosition = position;
            ExchangeDialog.getInstance().show(activity, data, 0);
            PopupHelper.getInstance().removeView(activity, rootView);
          } else {
            // A free voucher is claimed directly. On success only this card is updated, with no
            // re-render, and a failure just shows a toast and leaves the button active.
            GiftApi.bindVoucher(data.getPropId(), new ResultCallback<GiftBean>() {
              @Override
              public void onSuccess(GiftBean result) {
                // On success the button changes and the item is marked claimed; it stays in its list.
                if (result != null && result.isSuccess() && result.getData() != null) {
                  data.setObtainStatus(1);
                  holder.getButton.setText(ResourceUtils.getString(context, "mpg_gift_received"));
                  holder.getButton.setBackgroundResource(ResourceUtils.getDrawableId(activity, "mpg_btn_big_round_rect_gray"));
                  holder.getButton.setOnClickListener(null);
                  ClipboardToaster.showToast(context, ResourceUtils.getString(context, "mpg_gift_get_success"));
                } else if (result != null && !TextUtils.isEmpty(result.getReturnMsg())) {
                  ClipboardToaster.showToast(context, result.getReturnMsg());
                } else {
                  ClipboardToaster.showToast(context, ResourceUtils.getString(context, "mpg_gift_get_fail"));
                }
              }

              @Override
              public void onFailure(String msg) {
                ClipboardToaster.showToast(context, ResourceUtils.getString(context, "mpg_gift_get_fail"));
              }
            });
          }
        }
      });
    } else if (3 == data.getObtainStatus()) {
      // A locked voucher hides the claim row, shows the lock icon and greys the left block with
      // white text.
      holder.getLayout.setVisibility(View.GONE);
      holder.lockedIcon.setVisibility(View.VISIBLE);
      holder.leftLayout.setBackgroundColor(Color.parseColor("#CCCCCC"));
      holder.amountView.setTextColor(Color.parseColor("#FFFFFF"));
      holder.conditionView.setTextColor(Color.parseColor("#FFFFFF"));
    } else {
      // Cards whose status is not 1, 2 or 3 are dropped by the render loops.
      return null;
    }
    return view;
  }

  /**
   * Resolves the voucher card's child views by resource name.
   */
  static class VoucherViewHolder extends BaseViewHolder {
    LinearLayout leftLayout;
    TextView amountView;
    TextView conditionView;
    TextView nameView;
    TextView timeView;
    LinearLayout getLayout;
    Button getButton;
    TextView contentView;
    ImageView lockedIcon;

    public VoucherViewHolder(View root) {
      super(root);

      leftLayout = findView(root, "voucherInLeft");
      amountView = findView(root, "voucherAmountTv");
      conditionView = findView(root, "voucherConditionTv");
      nameView = findView(root, "voucherNameTv");
      timeView = findView(root, "voucherTimeTv");
      getLayout = findView(root, "voucherGetLayout");
      getButton = findView(root, "voucherGetBtn");
      contentView = findView(root, "voucherContentTv");
      lockedIcon = findView(root, "lockedIv");
    }
  }

  private static class BaseViewHolder {
    public final View itemView;

    public BaseViewHolder(View root) {
      itemView = root;
    }

    /**
     * The return type is inferred from the assignment target. If the view found has a different
     * type, the cast fails at that assignment with ClassCastException.
     */
    public <T extends View> T findView(View root, String name) {
      return root.findViewById(ResourceUtils.getId(root.getContext(), name));
    }
  }

  /**
   * Treats null and size 0 the same, so null lists from the server are handled like empty ones.
   */
  private boolean isEmpty(List list) {
    return list == null || list.size() == 0;
  }

  /**
   * Must be called before any other public method, because it sets activity and binds the views
   * that the others use.
   */
  public void load(final Activity activity, boolean isVoucher) {
    this.activity = activity;

    bindViews(activity);
    // This clears any exchange index left over from an earlier popup, so a stale index cannot
    // remove an item from the new list.
    pendingPosition = -1;

 // 关闭按钮点击事件
    closeIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PopupHelper.getInstance().removeView(activity, rootView);
      }
    });

    // The title is set before the request returns. Nothing is attached until the render runs, so
    // the popup appears only when data arrives.
    if (isVoucher) {
 // 如果是优惠券类型，拉取优惠券列表数据
      titleView.setText(ResourceUtils.getString(activity, "mpg_voucher"));
      GiftApi.getAllVouchers(new ResultCallback<AllVoucherBean>() {
        @Override
        public void onSuccess(AllVoucherBean result) {
          // A response counts as usable only if it is non-null, reports success and carries data.
          // Anything else shows the empty tip.
          if (result != null && result.isSuccess() && result.getData() != null) {
            voucherData = result.getData();
            renderVouchers();
          } else {
            showNull(ResourceUtils.getString(activity, "mpg_voucher_null"), 2);
          }
        }

        @Override
        public void onFailure(String msg) {
          showNull(ResourceUtils.getString(activity, "mpg_voucher_null"), 2);
        }
      });
    } else {
 // 如果是礼包类型，拉取礼包列表数据
      titleView.setText(ResourceUtils.getString(activity, "mpg_pack"));
      GiftApi.getAllPacks(new ResultCallback<AllPackBean>() {
        @Override
        public void onSuccess(AllPackBean result) {
          if (result != null && result.isSuccess() && result.getData() != null) {
            packData = result.getData();
            renderPacks();
          } else {
            showNull(ResourceUtils.getString(activity, "mpg_pack_null"), 1);
          }
        }

        @Override
        public void onFailure(String msg) {
          showNull(ResourceUtils.getString(activity, "mpg_pack_null"), 1);
        }
      });
    }
  }

  /**
   * Handles the outcome of an exchange started from an item's claim button, after that button has
   * removed the popup.
   */
  public void addReceivedItem(Object data) {
    // With no item there is nothing to update, so the popup is simply put back as it was.
    if (data == null) {
      PopupHelper.getInstance().attachView(activity, rootView, 6);
      return;
    }
    // The bean is put at the head of the received list, so it is drawn first.
    if (data instanceof VoucherBean) {
      VoucherBean voucherBean = (VoucherBean) data;
      if (voucherData != null) {
        if (voucherData.getReceived() != null) {
          voucherData.getReceived().add(0, voucherBean);
        } else {
          voucherData.setReceived(new ArrayList<>(Collections.singletonList(voucherBean)));
        }
        // The available item is removed only when the saved index is in range. For example,
        // pendingPosition 2 with 3 available items removes the third one. With 2 available items
        // nothing is removed and the index is kept.
        if (voucherData.getAvailable() != null
                && pendingPosition >= 0
                && pendingPosition < voucherData.getAvailable().size()) {
          voucherData.getAvailable().remove(pendingPosition);
          pendingPosition = -1;
        }
      } else {
        // With no prior voucher data, the new data holds only this received voucher.
        voucherData = new AllVoucherBean.Item();
        voucherData.setReceived(new ArrayList<>(Collections.singletonList(voucherBean)));
      }
      renderVouchers();
    } else if (data instanceof Pack) {
      // The pack branch mirrors the voucher branch on packData and then renders packs. An argument
      // of any other type changes nothing and leaves the popup detached.
      Pack giftlBean = (Pack) data;
      if (packData != null) {
        if (packData.getReceived() != null) {
          packData.getReceived().add(0, giftlBean);
        } else {
          packData.setReceived(new ArrayList<>(Collections.singletonList(giftlBean)));
        }
        // The same bounds check as for vouchers, applied to the pack available list.
        if (packData.getAvailable() != null
                && pendingPosition >= 0
                && pendingPosition < packData.getAvailable().size()) {
          packData.getAvailable().remove(pendingPosition);
          pendingPosition = -1;
        }
      } else {
        packData = new AllPackBean.Item();
        packData.setReceived(new ArrayList<>(Collections.singletonList(giftlBean)));
      }
      renderPacks();
    }
  }
}
