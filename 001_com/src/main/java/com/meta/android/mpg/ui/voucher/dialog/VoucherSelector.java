/*
 * Builds and shows one shared popup in which a payer picks a voucher for an order. loadVouchers
 * fetches every voucher into voucherItem. show stores the activity, the preselected voucher and
 * the order amount, binds the popup views and calls renderLists, which fills the received,
 * available and locked sections and attaches the popup. Unless voucherItem holds at least one
 * voucher, renderLists instead removes the popup and resumes payment. Claiming a voucher directly
 * moves it into the received list through addReceivedVoucher, which renders again, and confirming
 * hands the selection to PayViewManager.
 */
package com.meta.android.mpg.ui.voucher.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import com.meta.android.mpg.mix.screenadapt.DensityUtils;
import com.meta.android.mpg.common.util.VersionFormatter;
import com.meta.android.mpg.foundation.internal.PopupHelper;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.net.ResultCallback;
import com.meta.android.mpg.payment.bean.AllVoucherBean;
import com.meta.android.mpg.payment.bean.GiftBean;
import com.meta.android.mpg.payment.bean.VoucherBean;
import com.meta.android.mpg.payment.internal.pay.PayViewManager;
import com.meta.android.mpg.ui.welfare.gift.ExchangeDialog;
import com.meta.android.mpg.ui.welfare.gift.GiftApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoucherSelector {

    /**
     * Host of the current showing, replaced on each show. It is used for inflating, resource
     * lookups and attaching or removing the popup, so it must be set before bindViews runs.
     */
    Activity activity;

    View rootView;
    private ImageView closeIcon;
    private LinearLayout receivedLayout;
    private Button confirmButton;
    private LinearLayout availableLayout;
    private LinearLayout lockedLayout;


    /**
     * Voucher lists shared by loadVouchers, renderLists, refreshSelection, addReceivedVoucher and
     * the claim callback. loadVouchers sets it to null when a fetch fails or its response is not
     * successful.
     */
    private AllVoucherBean.Item voucherItem;
    /**
     * Selection is matched by id, not by reference, and null means no voucher is chosen. Its value
     * is what the confirm button hands to PayViewManager.
     */
    private VoucherBean selectedVoucher;
    /**
     * Compared against each voucher's total when a received voucher is tapped. A voucher whose
     * total is above this amount cannot be selected.
     */
    private int orderAmount;
    /**
     * Created once and then shared by every item added to any section, so its top margin comes
     * from the activity in use when it was first built.
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    /**
     * Position of the voucher being claimed, which addReceivedVoucher removes from the available
     * list. It is -1 after a removal.
     */
    int selectedIndex;


    /**
     * Private, so the holder's instance is the only one.
     */
    private VoucherSelector() {
    }


    /**
     * The holder class is first loaded here, and class initialisation creates the instance exactly
     * once.
     */
    public static VoucherSelector getInstance() {
        return InstanceHolder.instance;
    }

    private void bindViews() {
        // The root view is inflated again whenever the activity changes and reused otherwise, but
        // its child views are looked up again on each call.
        if (rootView == null || rootView.getContext() != activity) {
            rootView = ResourceUtils.inflateLayout(activity, "mpg_welfare_view_select_voucher");
        }
        closeIcon = rootView.findViewById(ResourceUtils.getId(activity, "closeIv"));
        receivedLayout = rootView.findViewById(ResourceUtils.getId(activity, "receivedLayout"));
        confirmButton = rootView.findViewById(ResourceUtils.getId(activity, "selectBtn"));
        availableLayout = rootView.findViewById(ResourceUtils.getId(activity, "availableLayout"));
        lockedLayout = rootView.findViewById(ResourceUtils.getId(activity, "lockedLayout"));
    }

    /**
     * Rebuilds all three sections from voucherItem, then attaches the popup, or gives up and
     * resumes payment when there is nothing to show.
     */
    private void renderLists() {
        if (voucherItem == null) {
            dismissAndContinue();
            return;
        }

        // With nothing in any list there is nothing to pick, so payment goes on without a voucher.
        if (isEmpty(voucherItem.getReceived()) && isEmpty(voucherItem.getAvailable()) && isEmpty(voucherItem.getLocked())) {
            dismissAndContinue();
            return;
        }

        // Each section keeps its first child (the header) and rebuilds the items after it
        List<VoucherBean> receivedList = voucherItem.getReceived();
        if (isEmpty(receivedList)) {
            receivedLayout.setVisibility(View.GONE);
        } else {
            receivedLayout.setVisibility(View.VISIBLE);
            // Removes everything after index 0. For example, a header with three old items has
            // four children, so three views are removed.
            receivedLayout.removeViews(1, receivedLayout.getChildCount() - 1);
            int index = 0;
            for (final VoucherBean voucherBean : receivedList) {
                // The index counts every bean, including those createVoucherItem returns null for,
                // so position stays equal to the bean's place in its list.
                View itemView = createVoucherItem(activity, voucherBean, index++);
                if (itemView != null) {
                    receivedLayout.addView(itemView, getItemLayoutParams());
                }
            }
        }

        List<VoucherBean> availableList = voucherItem.getAvailable();
        if (isEmpty(availableList)) {
            availableLayout.setVisibility(View.GONE);
        } else {
            availableLayout.setVisibility(View.VISIBLE);
            availableLayout.removeViews(1, availableLayout.getChildCount() - 1);
            int index = 0;
            for (final VoucherBean voucherBean : availableList) {
                View itemView = createVoucherItem(activity, voucherBean, index++);
                if (itemView != null) {
                    availableLayout.addView(itemView, getItemLayoutParams());
                }
            }
        }

        List<VoucherBean> lockedList = voucherItem.getLocked();
        if (isEmpty(lockedList)) {
            lockedLayout.setVisibility(View.GONE);
        } else {
            lockedLayout.setVisibility(View.VISIBLE);
            lockedLayout.removeViews(1, lockedLayout.getChildCount() - 1);
            int index = 0;
            for (final VoucherBean voucherBean : lockedList) {
                View itemView = createVoucherItem(activity, voucherBean, index++);
                if (itemView != null) {
                    lockedLayout.addView(itemView, getItemLayoutParams());
                }
            }
        }
        // Attaching after every section is rebuilt means the popup appears already filled. The 6
        // is passed as given.
        PopupHelper.getInstance().attachView(activity, rootView, 6);
    }

    /**
     * Removes the popup and lets PayViewManager go on with payment without this chooser.
     */
    private void dismissAndContinue() {
        PopupHelper.getInstance().removeView(activity, rootView);
        PayViewManager.getInstance().continuePay();
    }

    /**
     * Inflates a new item view for each voucher, fills the shared text, then styles it by obtain
     * status. It returns null for any other status, and renderLists skips null items.
     */
    private View createVoucherItem(Context context, final VoucherBean voucher, final int position) {
        View voucherView = ResourceUtils.inflateLayout(activity, "mpg_view_item_voucher");
        RelativeLayout voucherLayout = voucherView.findViewById(ResourceUtils.getId(activity, "voucherLayout"));
        LinearLayout voucherContentLayout = voucherView.findViewById(ResourceUtils.getId(activity, "voucherInLeft"));
        TextView amountTv = voucherView.findViewById(ResourceUtils.getId(activity, "voucherAmountTv"));
        TextView conditionTv = voucherView.findViewById(ResourceUtils.getId(activity, "voucherConditionTv"));
        TextView nameTv = voucherView.findViewById(ResourceUtils.getId(activity, "voucherNameTv"));
        TextView validityTv = voucherView.findViewById(ResourceUtils.getId(activity, "voucherTimeTv"));
        LinearLayout claimLayout = voucherView.findViewById(ResourceUtils.getId(activity, "voucherGetLayout"));
        Button claimBtn = voucherView.findViewById(ResourceUtils.getId(activity, "voucherGetBtn"));
        TextView claimPriceTv = voucherView.findViewById(ResourceUtils.getId(activity, "voucherContentTv"));
        ImageView lockedIcon = voucherView.findViewById(ResourceUtils.getId(activity, "lockedIv"));
        ImageView selectIcon = voucherView.findViewById(ResourceUtils.getId(activity, "selectIv"));
        // Value is preferred when positive, else cut is used. For example, value 0 and cut 500
        // show 500, formatted.
        int amount = voucher.getValue() > 0 ? voucher.getValue() : voucher.getCut();
        if (voucher.getTotal() > 0) {
            amountTv.setText(VersionFormatter.formatAmount(amount));
            // The threshold is total divided by 100 as integer division, so a total of 1999 shows
            // 19.
            conditionTv.setText(ResourceUtils.getFormattedString(context, "mpg_voucher_threshold", voucher.getTotal() / 100));
        } else {
            amountTv.setText(VersionFormatter.formatAmount(amount));
            conditionTv.setText(ResourceUtils.getString(activity, "mpg_voucher_threshold_none"));
        }
        SpannableString ss = new SpannableString(amountTv.getText());
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(12, true);
        // Shrinks only the first character of the formatted amount to 12 dp, leaving the rest at
        // the view's own size.
        ss.setSpan(span, 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountTv.setText(ss);
        nameTv.setText(voucher.getName());
        validityTv.setText(voucher.getValidity());
        
        // Obtain status: 1 = received, 2 = can be claimed, 3 = locked; anything else is not shown
        if (1 == voucher.getObtainStatus()) {
            bindSelectableStyle(voucher, voucherLayout, claimLayout, lockedIcon, selectIcon);
        } else if (2 == voucher.getObtainStatus()) {
            bindAvailableStyle(context, voucher, position, claimLayout, claimBtn, claimPriceTv);
        } else if (3 == voucher.getObtainStatus()) {
            applyLockedStyle(voucherContentLayout, amountTv, conditionTv, claimLayout, lockedIcon);
        } else {
            return null;
        }

        return voucherView;
    }

    /**
     * Hides the claim area, shows the lock icon and sets fixed colours. No click listener is set,
     * so locked items do not react to taps.
     */
    private void applyLockedStyle(LinearLayout voucherContentLayout, TextView amountTv, TextView conditionTv, LinearLayout claimLayout, ImageView lockedIcon) {
        claimLayout.setVisibility(View.GONE);
        lockedIcon.setVisibility(View.VISIBLE);
        voucherContentLayout.setBackgroundColor(Color.parseColor("#CCCCCC"));
        amountTv.setTextColor(Color.parseColor("#FFFFFF"));
        conditionTv.setTextColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * Shows the claim price and wires the claim button. A price type of 0 binds the voucher
     * directly through GiftApi; any other price type opens ExchangeDialog and removes this popup.
     */
    private void bindAvailableStyle(final Context context, final VoucherBean voucher, final int position, LinearLayout claimLayout, Button claimBtn, TextView claimPriceTv) {
        claimLayout.setVisibility(View.VISIBLE);
        claimPriceTv.setText(VersionFormatter.formatPrice(voucher.getPrice(), voucher.getPriceType()));
        claimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated taps on the same view id are dropped by the fast-click filter.
                if (ClickFilter.isFastClick(view.getId())) return;
                // Recorded for addReceivedVoucher. In the direct path it is replaced on success by
                // indexOf in the available list, which is -1 if the voucher is absent, and then
                // nothing is removed.
                selectedIndex = position;
                if (voucher.getPriceType() == 0) {
                    GiftApi.bindVoucher(voucher.getPropId(), new ResultCallback<GiftBean>() {
                        @Override
                        public void onSuccess(GiftBean giftBean) {
                            if (giftBean != null && giftBean.isSuccess() && giftBean.getData() != null) {
                                if (voucherItem != null && voucherItem.getAvailable() != null) {
                                    selectedIndex = voucherItem.getAvailable().indexOf(voucher);
                                }
                                // The propNo from the response becomes the voucher id, which
                                // selection matching relies on. Status 1 makes the voucher render
                                // as selectable once it is in the received list.
                                voucher.setId((String) giftBean.getData().get("propNo"));
                                voucher.setObtainStatus(1);
                                addReceivedVoucher(voucher);
                                ClipboardToaster.showToast(context, ResourceUtils.getString(activity, "mpg_gift_get_success"));
                            } else if (giftBean != null && !TextUtils.isEmpty(giftBean.getReturnMsg())) {
                                ClipboardToaster.showToast(context, giftBean.getReturnMsg());
                            } else {
                                ClipboardToaster.showToast(context, ResourceUtils.getString(activity, "mpg_gift_get_fail"));
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            ClipboardToaster.showToast(context, ResourceUtils.getString(activity, "mpg_gift_get_fail"));
                        }
                    });
                } else {
                    // The exchange dialog takes over for this voucher with 1 as given, and this
                    // popup is removed so the two are not shown together.
                    ExchangeDialog.getInstance().show(activity, voucher, 1);
                    PopupHelper.getInstance().removeView(activity, rootView);
                }
            }
        });
    }

    /**
     * Shows the selection icon instead of the claim and lock views. Its state is drawn from
     * selectedVoucher at render time, and later taps redraw it through refreshSelection.
     */
    private void bindSelectableStyle(final VoucherBean voucher, RelativeLayout voucherLayout, LinearLayout claimLayout, ImageView lockedIcon, ImageView selectIcon) {
        claimLayout.setVisibility(View.GONE);
        lockedIcon.setVisibility(View.GONE);
        selectIcon.setVisibility(View.VISIBLE);

        if (selectedVoucher != null && selectedVoucher.getId().equals(voucher.getId())) {
            selectIcon.setImageResource(ResourceUtils.getDrawableId(activity, "mpg_icon_selected"));
        } else {
            selectIcon.setImageResource(ResourceUtils.getDrawableId(activity, "mpg_icon_unselected"));
        }
        voucherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, a total of 3000 with an orderAmount of 2000 shows the limit toast
                // and leaves the selection unchanged.
                if (voucher.getTotal() > orderAmount) {
                    ClipboardToaster.showToast(activity, ResourceUtils.getString(activity, "mpg_voucher_limit"));
                    return;
                }
                // Tapping the currently selected voucher clears the selection; tapping any other
                // voucher replaces the selection.
                if (selectedVoucher != null && selectedVoucher.getId().equals(voucher.getId())) {
                    selectedVoucher = null;
                } else {
                    selectedVoucher = voucher;
                }

                refreshSelection();
            }
        });
    }

    /**
     * Built lazily on first use and reused after that.
     */
    private LinearLayout.LayoutParams getItemLayoutParams() {
        if (itemLayoutParams == null) {
            itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLayoutParams.topMargin = DensityUtils.dpToPx(activity, 8.0F);
        }
        return itemLayoutParams;
    }

    /**
     * Redraws only the selection icons, without rebuilding items. Child i, after the header, is
     * paired with received element i-1.
     */
    private void refreshSelection() {
        for (int i = 1; i < receivedLayout.getChildCount(); i++) {
            ImageView selectIcon = receivedLayout.getChildAt(i).findViewById(ResourceUtils.getId(activity, "selectIv"));

            VoucherBean voucherBean = (VoucherBean) voucherItem.getReceived().get(i - 1);
            if (selectedVoucher != null && selectedVoucher.getId().equals(voucherBean.getId())) {
                selectIcon.setImageResource(ResourceUtils.getDrawableId(activity, "mpg_icon_selected"));
            } else {
                selectIcon.setImageResource(ResourceUtils.getDrawableId(activity, "mpg_icon_unselected"));
            }
        }
    }

    /**
     * Null and size 0 are treated alike.
     */
    private boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }

    /**
     * Fields are stored before bindViews, because bindViews compares the root view's context with
     * this activity.
     */
    public void show(Activity activity, VoucherBean selectedVoucher, int orderAmount) {
        this.activity = activity;
        this.selectedVoucher = selectedVoucher;
        this.orderAmount = orderAmount;
        bindViews();
        // Listeners are set again on each call, because bindViews may have inflated new views.
        // Closing removes the popup without selecting anything or continuing payment.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupHelper.getInstance().removeView(activity, rootView);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickFilter.isFastClick(view.getId())) return;
                // The popup is removed before the selection is reported, and that selection may be
                // null for none.
                PopupHelper.getInstance().removeView(activity, rootView);
                PayViewManager.getInstance().selectVoucher(VoucherSelector.this.selectedVoucher);
            }
        });
        renderLists();
    }

    /**
     * Fetches every voucher and stores the data for later show calls. On an unsuccessful response
     * or a failure it clears voucherItem and reports failure with an empty message. A null
     * callback is allowed.
     */
    public void loadVouchers(final ResultCallback<AllVoucherBean.Item> callback) {
        GiftApi.getAllVouchers(new ResultCallback<AllVoucherBean>() {
            @Override
            public void onSuccess(AllVoucherBean allVoucherBean) {
                if (allVoucherBean != null && allVoucherBean.isSuccess() && allVoucherBean.getData() != null) {
                    voucherItem = allVoucherBean.getData();
                    if (callback != null) {
                        callback.onSuccess(voucherItem);
                    }
                } else {
                    voucherItem = null;
                    if (callback != null) {
                        callback.onFailure("");
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                voucherItem = null;
                if (callback != null) {
                    callback.onFailure("");
                }

            }
        });
    }

    /**
     * Puts the claimed voucher at the front of the received list, or creates the list or the whole
     * item when missing. It then renders everything again, which also attaches the popup again.
     */
    public void addReceivedVoucher(VoucherBean voucherBean) {
        if (voucherItem != null) {
            if (voucherItem.getReceived() != null) {
                voucherItem.getReceived().add(0, voucherBean);
            } else {
                voucherItem.setReceived(new ArrayList<>(Collections.singletonList(voucherBean)));
            }
            // selectedIndex is the voucher's place in the available list, looked up again when a
            // direct claim succeeds. It is only removed when it is in range, and it is reset to -1
            // so a later call cannot remove a second entry.
            if (voucherItem.getAvailable() != null && selectedIndex >= 0 && selectedIndex < voucherItem.getAvailable().size()) {
                voucherItem.getAvailable().remove(selectedIndex);
                selectedIndex = -1;
            }
        } else {
            // A new item holds only the received list, so renderLists shows just that section.
            voucherItem=new AllVoucherBean.Item();
            voucherItem.setReceived(new ArrayList<>(Collections.singletonList(voucherBean)));
        }
        renderLists();
    }

    /**
     * Lazy holder for the shared instance. The lint suppression is there because the instance
     * keeps an activity and views in its fields.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final VoucherSelector instance = new VoucherSelector();
    }
}
