/*
 * Shows the payment popup for one product and carries the attempt through to a result. showPayView
 * checks its arguments, stores them in the one shared instance and posts initView to the main
 * thread, which binds the views, requests vouchers and applies the remembered method. A tap on the
 * pay button hands a PayParamsImpl to the game; its fill places the order and starts the chosen
 * channel, while a 3-second timeout answers if fill never comes. The filled flag lets at most one
 * of fill and timeout answer per attempt, and reset, called from a new tap or onPayFinished,
 * re-arms it.
 */
package com.meta.android.mpg.payment.internal.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.feature.impl.pay.PayEventReporter;
import com.meta.android.mpg.ui.voucher.dialog.VoucherSelector;
import com.meta.android.mpg.foundation.internal.PopupHelper;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.net.ResultCallback;
import com.meta.android.mpg.common.util.AppInstallChecker;
import com.meta.android.mpg.common.util.ClipboardToaster;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.common.util.VersionFormatter;
import com.meta.android.mpg.payment.bean.AllVoucherBean;
import com.meta.android.mpg.payment.bean.PayBean;
import com.meta.android.mpg.payment.bean.VoucherBean;
import com.meta.android.mpg.payment.callback.PayCallback;
import com.meta.android.mpg.payment.callback.PayParams;
import com.meta.android.mpg.payment.internal.pay.channel.PayChannelFactory;

import java.util.List;
import java.util.Map;

/**
 * Pay UI manager: builds pay view, handles payment selection, voucher loading,
 * and orchestrates pay flow.
 */
public final class PayViewManager {

    private ImageView closeIcon;
    private TextView titleView;
    private TextView amountView;
    private LinearLayout voucherLayout;
    private TextView voucherView;
    private RelativeLayout wxpayLayout;
    private ImageView wxpayIcon;
    private RelativeLayout alipayLayout;
    private ImageView alipayIcon;
    private LinearLayout payLayout;
    private TextView payButtonText;

    /**
     * Activity of the last showPayView that passed validation; toasts, resources, app checks and
     * popup removal all use it.
     */
    private Activity activity;
    /**
     * Inflated popup root, kept across calls while its context is still the same activity.
     */
    private View payView;
    private String orderNo = "";
    /**
     * Lives on in the singleton, so the next popup opens on the method last chosen; starts as
     * true.
     */
    private boolean isWxPaySelected = true;
    /**
     * Full price before any voucher; set only by a showPayView call that passes validation.
     */
    private int payAmount;
    private VoucherBean selectedVoucher;
    /**
     * 1 when the first method is selected, 2 for the second; set in selectPayMethod and sent as
     * text in every event.
     */
    int payType;
    /**
     * Id of the selected voucher or null; String.valueOf turns null into the text "null" in the
     * events.
     */
    String voucherId;
    /**
     * Callback of the last accepted showPayView; the close button and onPayFinished answer through
     * it.
     */
    PayCallback callback;
    /**
     * Bound to the main looper, so popup setup and the pay timeouts all run on the UI thread.
     */
    final Handler handler;
    /**
     * Replaced by each initView; PayClickListener and CancelTimeoutTask read it through this field
     * when they run.
     */
    PayParamsImpl payParams;

    private static final String TAG = "gafsgg";

    private PayViewManager() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The instance is built on the first call, when the holder class is initialised.
     */
    public static PayViewManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The pay view is inflated once per activity and reused across calls from it, but child views
     * and listeners are re-bound every time so they point at the current activity and arguments.
     */
    private void initView(Activity activity, String productName, String productId,
                          int productType, int amount) {
        // Compared by reference, so a different Activity object, even of the same class, gets a
        // fresh inflation.
        if (payView == null || payView.getContext() != activity) {
            payView = ResourceUtils.inflateLayout(activity, "mpg_pay_view_recharge");
        }
        closeIcon = payView.findViewById(ResourceUtils.getId(activity, "closeIv"));
        titleView = payView.findViewById(ResourceUtils.getId(activity, "titleTv"));
        amountView = payView.findViewById(ResourceUtils.getId(activity, "amountTv"));
        voucherLayout = payView.findViewById(ResourceUtils.getId(activity, "voucherLayout"));
        voucherView = payView.findViewById(ResourceUtils.getId(activity, "voucherTv"));
        wxpayLayout = payView.findViewById(ResourceUtils.getId(activity, "wxpayLayout"));
        wxpayIcon = payView.findViewById(ResourceUtils.getId(activity, "wxpayIv"));
        alipayLayout = payView.findViewById(ResourceUtils.getId(activity, "alipayLayout"));
        alipayIcon = payView.findViewById(ResourceUtils.getId(activity, "alipayIv"));
        payLayout = payView.findViewById(ResourceUtils.getId(activity, "payLayout"));
        payButtonText = payView.findViewById(ResourceUtils.getId(activity, "payTv"));

        // Setup close button
        closeIcon.setOnClickListener(v -> {
            // Answers the game with code 10 and "pay cancel" before closing; closing alone would
            // leave the game with no result.
            if (callback != null) {
                callback.payResult(10, "pay cancel");
            }
            PopupHelper.getInstance().removeView(activity, payView);
        });

        // Only starts the request; its callback later fills the voucher row and may change the
        // amount on the pay button.
        loadVouchers();

        titleView.setText(productName);
        // Shows the full price; the discounted price appears only on the pay button.
        String amountYuan = VersionFormatter.formatAmount(amount);
        amountView.setText(ResourceUtils.getFormattedString(activity, "mpg_amount_unit", amountYuan));

        // Clears the voucher of an earlier order and restores the last chosen method. It also sets
        // payType, which showPayView resets to 1 without resetting isWxPaySelected.
        selectVoucher(null);

        wxpayLayout.setOnClickListener(v -> selectPayMethod(true));
        alipayLayout.setOnClickListener(v -> selectPayMethod(false));

        // A fresh params object per popup keeps the callback current now, so this popup's fill and
        // timeout answer it even if callback is replaced later.
        payParams = new PayParamsImpl(callback);
        // onPay gets this undiscounted amount; the discount reaches the game only as voucherId.
        payLayout.setOnClickListener(new PayClickListener(this, productName, productId, productType, amount));
    }

    /**
     * Check if trying to use an uninstalled payment app.
     */
    final boolean handleMissingApp() {
        // Only the selected method's app is checked: each helper is false when the other method is
        // selected, so at most one toast shows and true stops the tap.
        if (isAlipayMissing()) {
            ClipboardToaster.showToast(activity, ResourceUtils.getString(activity, "mpg_not_install_alipay"));
            return true;
        }
        if (isWeixinMissing()) {
            ClipboardToaster.showToast(activity, ResourceUtils.getString(activity, "mpg_not_install_weixin"));
            return true;
        }
        return false;
    }

    private boolean isAlipayMissing() {
        return !isWxPaySelected && !AppInstallChecker.isAlipayInstalled(activity);
    }

    private boolean isWeixinMissing() {
        return isWxPaySelected && !AppInstallChecker.isWeixinInstalled(activity);
    }

    private void loadVouchers() {
        // Three outcomes: a fitting received voucher is preselected and the entry shown; otherwise
        // available vouchers show an entry with nothing selected; otherwise, and on null or
        // failure, the no-voucher tip shows.
        VoucherSelector.getInstance().loadVouchers(new ResultCallback<AllVoucherBean.Item>() {
            @Override
            public void onSuccess(AllVoucherBean.Item item) {
                if (item != null) {
                    // Clears any earlier pick so both branches below start with nothing selected.
                    selectVoucher(null);
                    if (item.getReceived() != null && item.getReceived().size() > 0) {
                        // Is -1 when no received voucher fits the price and cuts it; the entry
                        // still shows, with nothing selected.
                        int bestIndex = findBestVoucherIndex(item.getReceived());
                        if (bestIndex >= 0) {
                            selectedVoucher = item.getReceived().get(bestIndex);
                        } else {
                            selectedVoucher = null;
                        }
                        selectVoucher(selectedVoucher);
                        // Runs after selectVoucher, so the entry text written here replaces the
                        // deduction text it set; the count is 0 when the available list is null.
                        showVoucherEntry(activity, selectedVoucher, payAmount,
                                item.getAvailable() == null ? 0 : item.getAvailable().size());
                    } else if (item.getAvailable() != null && item.getAvailable().size() > 0) {
                        showVoucherEntry(activity, selectedVoucher, payAmount, item.getAvailable().size());
                    } else {
                        showNoVoucherTips();
                    }
                } else {
                    showNoVoucherTips();
                }
            }

            @Override
            public void onFailure(String msg) {
                showNoVoucherTips();
            }
        });
    }

    /**
     * The message key follows the selectedVoucher field, not the parameter; both hold the same
     * value at each call here. The listener keeps selected and amount as they are now, so the
     * picker always opens with this preselection.
     */
    private void showVoucherEntry(Activity activity, VoucherBean selected,
                                  int amount, int availableCount) {
        if (selectedVoucher == null) {
            voucherView.setText(ResourceUtils.getFormattedString(activity, "mpg_voucher_received_tips", availableCount));
        } else {
            voucherView.setText(ResourceUtils.getFormattedString(activity, "mpg_voucher_available_tips", availableCount));
        }
        voucherLayout.setVisibility(View.VISIBLE);
        voucherLayout.setOnClickListener(v -> VoucherSelector.getInstance().show(activity, selected, amount));
    }

    /**
     * Picks the received voucher that lowers the price most, among those whose total is at most
     * the price. bestAmount starts at the full price and must strictly drop, so a zero deduction
     * never wins and of two equal ones the first is kept. Example at price 1000: A (total 500,
     * value 100) gives 900, index 0; B (total 1200) is skipped; C (total 0, value 0, cut 200)
     * gives 800, so C's index 2 is returned.
     */
    private int findBestVoucherIndex(List<VoucherBean> vouchers) {
        if (vouchers == null || vouchers.size() == 0) {
            return -1;
        }

        int bestIndex = -1;
        int bestAmount = payAmount;

        for (int i = 0; i < vouchers.size(); i++) {
            VoucherBean voucher = vouchers.get(i);
            int deduction;
            // A positive value wins; otherwise cut is the deduction, the same rule formatPayAmount
            // and selectVoucher use.
            if (voucher.getValue() > 0) {
                deduction = voucher.getValue();
            } else {
                deduction = voucher.getCut();
            }
            int totalAmount = voucher.getTotal();
            if (totalAmount <= payAmount && bestAmount > payAmount - deduction) {
                bestAmount = payAmount - deduction;
                bestIndex = i;
            }
        }
        return bestIndex;
    }

    /**
     * Records the method and redraws both option rows and the pay button with the voucher-adjusted
     * price; selectVoucher calls it so the button follows each voucher change.
     */
    private void selectPayMethod(boolean isWxPay) {
        isWxPaySelected = isWxPay;
        String amount = formatPayAmount();
        if (isWxPay) {
            payType = 1;
            showWxPaySelected(amount);
        } else {
            payType = 2;
            showAlipaySelected(amount);
        }
    }

    private void showWxPaySelected(String amount) {
        wxpayLayout.setBackgroundResource(ResourceUtils.getDrawableId(activity, "mpg_shape_round_rect_selected"));
        wxpayIcon.setVisibility(View.VISIBLE);
        alipayLayout.setBackgroundResource(ResourceUtils.getDrawableId(activity, "mpg_shape_round_rect_unselected"));
        alipayIcon.setVisibility(View.GONE);
        payLayout.setBackgroundResource(ResourceUtils.getDrawableId(activity, "mpg_selector_btn_round_rect_green"));
        Drawable drawable = ResourceUtils.getDrawable(activity, "mpg_icon_wxpay_white");
        payButtonText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        payButtonText.setText(ResourceUtils.getFormattedString(activity, "mpg_wxpay_num", amount));
    }

    private void showAlipaySelected(String amount) {
        wxpayLayout.setBackgroundResource(ResourceUtils.getDrawableId(activity, "mpg_shape_round_rect_unselected"));
        wxpayIcon.setVisibility(View.GONE);
        alipayLayout.setBackgroundResource(ResourceUtils.getDrawableId(activity, "mpg_shape_round_rect_selected"));
        alipayIcon.setVisibility(View.VISIBLE);
        payLayout.setBackgroundResource(ResourceUtils.getDrawableId(activity, "mpg_selector_btn_round_rect_blue"));
        Drawable drawable = ResourceUtils.getDrawable(activity, "mpg_icon_alipay_white");
        payButtonText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        payButtonText.setText(ResourceUtils.getFormattedString(activity, "mpg_alipay_num", amount));
    }

    private String formatPayAmount() {
        int deduction;
        if (selectedVoucher == null) {
            deduction = 0;
        } else if (selectedVoucher.getValue() > 0) {
            deduction = selectedVoucher.getValue();
        } else {
            deduction = selectedVoucher.getCut();
        }
        // Clamped at zero: a price of 600 with value 0 and cut 800 gives 0, not -200.
        int finalAmount = Math.max(payAmount - deduction, 0);
        return VersionFormatter.formatAmount(finalAmount);
    }

    /**
     * Called when payment result is received.
     */
    public void onPayFinished(boolean success) {
        // Codes sent to the game are 0 with "success" and 8 with "pay fail", the same pairs fill
        // uses.
        if (callback != null) {
            if (success) {
                callback.payResult(0, "success");
            } else {
                callback.payResult(8, "pay fail");
            }
        }
        if (success) {
            PayEventReporter.reportPaySuccess(
                    String.valueOf(payType), orderNo,
                    String.valueOf(payAmount), String.valueOf(voucherId));
        } else {
            PayEventReporter.reportPayFail(
                    String.valueOf(payType), orderNo,
                    String.valueOf(payAmount), String.valueOf(voucherId),
                    8,
                    isWxPaySelected ? "resultCode != 200" : "resultStatus != 9000");
        }
        // The attempt is answered: its pending timeout must not answer the game a second time.
        handler.removeCallbacksAndMessages(null);
        // Re-arms the params so a later tap starts a new attempt instead of seeing this one as
        // pending.
        payParams.reset();
        PopupHelper.getInstance().removeView(activity, payView);
    }

    /**
     * @param activity     context activity
     * @param productName  product name
     * @param productId    product id
     * @param productType  product type
     * @param amount       pay amount
     * @param payCallback  pay callback
     */
    public void showPayView(final Activity activity, final String productName,
                            final String productId, final int productType,
                            final int amount, final PayCallback payCallback) {
        // State is stored only after validation, so a rejected call leaves activity, callback and
        // amount as they were.
        Logger.debug(new Object[]{"PayImpl showPayView", productName, productId, amount, payCallback});
        // An empty product id or name, an amount of 0 or less, or a null callback rejects the
        // call; with a null callback the toast is the only signal.
        if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(productName)
                && amount > 0 && payCallback != null) {
            this.activity = activity;
            this.callback = payCallback;
            this.payType = 1;
            this.payAmount = amount;
            // Setup is posted to the main looper so this can be called from any thread; initView
            // reads payAmount when the post runs, not the amount argument.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initView(activity, productName, productId, productType, payAmount);
                    PopupHelper.getInstance().attachView(activity, payView, 9);
                }
            });
        } else {
            // Uses the activity argument, which is not stored on this path.
            ClipboardToaster.showToast(activity, ResourceUtils.getString(activity, "mpg_params_error"));
            if (payCallback != null) {
                payCallback.payResult(8, "pay fail");
            }
        }
    }

    /**
     * Select voucher.
     */
    public void selectVoucher(VoucherBean voucher) {
        // Stores the pick, shows its deduction or the no-selection text, then redraws the pay
        // button through selectPayMethod; null also clears voucherId. Example: value 0 and cut 300
        // shows 300 formatted and brings a price of 1000 down to 700 on the button.
        this.selectedVoucher = voucher;
        if (voucher != null) {
            this.voucherId = voucher.getId();
            int deduction;
            if (voucher.getValue() > 0) {
                deduction = voucher.getValue();
            } else {
                deduction = voucher.getCut();
            }
            voucherView.setText(
                    ResourceUtils.getFormattedString(activity, "mpg_voucher_user_tips",
                            VersionFormatter.formatAmount(deduction)));
        } else {
            this.voucherId = null;
            voucherView.setText(ResourceUtils.getString(activity, "mpg_voucher_select_null"));
        }
        selectPayMethod(isWxPaySelected);
    }

    /**
     * The voucher popup closed without vouchers to pick: pay goes on without one.
     */
    public void continuePay() {
        selectVoucher(null);
    }

    public void showNoVoucherTips() {
        // The row is made visible so the tip written below can be seen.
        voucherLayout.setVisibility(View.VISIBLE);
        this.selectedVoucher = null;
        this.voucherId = null;
        // Going through selectVoucher also resets the pay button to the undiscounted amount; the
        // tip text is written after it so it stays shown.
        selectVoucher(null);
        voucherView.setText(ResourceUtils.getString(activity, "mpg_voucher_null_tips"));
    }

    /**
     * Implementation of PayParams interface for tracking pay lifecycle.
     */
    class PayParamsImpl implements PayParams {
        /**
         * Set by whichever of fill or timeout runs first; the other then returns at once. Only
         * reset clears it.
         */
        private boolean filled;
        private final PayCallback payCallback;

        PayParamsImpl(PayCallback payCallback) {
            this.payCallback = payCallback;
        }

        @Override
        public void fill(Map<String, String> params) {
            Logger.debug(TAG, new Object[]{"call fill", params, filled});
            if (filled) {
                return;
            }
            // Set before the empty check, so an empty map still uses up the attempt and a later
            // timeout stays silent.
            filled = true;
            Logger.debug(TAG, new Object[]{"do fill", params});
            // A null or empty map fails with code 8, but unlike the takeOrder failures it sends no
            // fail event.
            if (params == null || params.size() == 0) {
                if (payCallback != null) {
                    payCallback.payResult(8, "pay fail");
                }
                return;
            }

            // Key "o" holds the order number used by every later event of this attempt; null when
            // the key is absent.
            orderNo = params.get("o");
            PayEventReporter.reportPay(
                    String.valueOf(payType), orderNo,
                    String.valueOf(payAmount), String.valueOf(voucherId));
            // Outcomes: payable data starts the channel of the selected method; return code 1 with
            // data counts as success without a channel; anything else fails with code 8.
            PayApi.takeOrder(params, new ResultCallback<PayBean>() {
                @Override
                public void onSuccess(PayBean payBean) {
                    if (payBean != null && payBean.isSuccess()
                            && payBean.getData() != null) {
                        // Successfully obtained payment params; call the corresponding payment channel
                        PayChannelFactory.getChannel(isWxPaySelected ? "wxpay" : "alipay")
                                .pay(activity, payBean.getData());
                    } else {
                        if (payBean != null
                                && payBean.getReturnCode() == 1
                                && payBean.getData() != null) {
                            String info = (String) payBean.getData().get("orderId");
                            if (payCallback != null) {
                                // This success path sends no reportPaySuccess event, unlike
                                // onPayFinished.
                                payCallback.payResult(0, "success");
                            }
                        } else if (payCallback != null) {
                            // The fail event is sent only when a callback exists.
                            payCallback.payResult(8, "pay fail");
                            PayEventReporter.reportPayFail(
                                    String.valueOf(payType), orderNo,
                                    String.valueOf(payAmount), String.valueOf(voucherId),
                                    8, "pay fail");
                        }
                        // Only branches that started no channel close the popup here; when a
                        // channel starts, the popup stays open.
                        PopupHelper.getInstance().removeView(activity, payView);
                    }
                }

                @Override
                public void onFailure(String errMsg) {
                    if (payCallback != null) {
                        payCallback.payResult(8, "pay fail");
                        PayEventReporter.reportPayFail(
                                String.valueOf(payType), orderNo,
                                String.valueOf(payAmount), String.valueOf(voucherId),
                                8, "pay fail");
                    }
                    // A failed order request always closes the popup, whether or not a callback
                    // exists.
                    PopupHelper.getInstance().removeView(activity, payView);
                }
            });
        }

        @Override
        public void timeout() {
            Logger.debug(TAG, new Object[]{"call timeout", filled});
            if (filled) {
                return;
            }
            // Claims the attempt, so a fill that arrives later is ignored.
            filled = true;
            Logger.debug(TAG, new Object[]{"do timeout"});
            if (payCallback != null) {
                payCallback.payResult(9, "pay timeout");
            }
            // The fail event with code 9 is sent even when there is no callback.
            PayEventReporter.reportPayFail(
                    String.valueOf(payType), orderNo,
                    String.valueOf(payAmount), String.valueOf(voucherId),
                    9, "pay timeout");
        }

        /**
         * Re-arms the params for the next fill; PayClickListener and onPayFinished call it.
         */
        void reset() {
            Logger.debug(TAG, new Object[]{"reset"});
            filled = false;
        }

        /**
         * Lets PayClickListener see whether the previous attempt has already been answered.
         */
        boolean isFilled() {
            return filled;
        }
    }

    private static class SingletonHolder {
        /**
         * The JVM builds INSTANCE once, when getInstance first touches this class, and class
         * initialisation makes that single build hold across threads.
         */
        @SuppressLint("StaticFieldLeak")
        private static final PayViewManager INSTANCE = new PayViewManager();
    }
}
