/*
 * Runs the payment flow for one order screen. init supplies the product and pay info, and
 * loadOrderItems or setCouponList fills the coupon list and the chosen coupon. pay, or
 * onPayTypeChanged for any type other than 32, starts PayManager.createAndPay. Its callbacks lead
 * to onPayFinished or handlePayResult, which update the view and send tracking events. The paying
 * flag blocks a second pay call until a result arrives, an offline error occurs or cancelPay runs,
 * and init must run first because several paths read payInfo.
 */
package com.meta.android.mpg.mix.order;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.coin.CoinPurchaseManager;
import com.meta.android.mpg.mix.coupon.Coupon;
import com.meta.android.mpg.mix.lecoin.LeCoinPrice;
import com.meta.android.mpg.mix.lecoin.PayOrder;
import com.meta.android.mpg.mix.order3.InternalPayInfo;
import com.meta.android.mpg.mix.order3.PayChannelConfig;
import com.meta.android.mpg.mix.order3.PayChannelUtils;
import com.meta.android.mpg.mix.order3.PayManager;
import com.meta.android.mpg.mix.order3.PaymentService;
import com.meta.android.mpg.mix.payment.EventTracker;
import com.meta.android.mpg.mix.pay.PayChannel;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.BrowserLauncher;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.ArrayList;
import java.util.List;

public class OrderPresenter extends BasePresenter<OrderView> implements PayDialogView {
    private PaymentService paymentService = new PaymentService();
    /**
     * Set in pay. Cleared by handlePayResult, by cancelPay and by the offline branch of onError.
     */
    private boolean paying = false;
    private int payType;
    private LeCoinPrice product;
    private InternalPayInfo payInfo;
    /**
     * Starts empty and is replaced by the number passed to onChannelReady. The tracking events
     * read it.
     */
    private String orderNo;
    /**
     * The coupon applied to the order. It may be null, and the tracking calls then send an empty
     * coupon id.
     */
    public Coupon selectedItem;
    public ArrayList<Coupon> orderItems = new ArrayList<>();
    /**
     * The channel passed to onChannelReady, kept so that cancelPay can release it.
     */
    PayChannel pendingPay;

    public OrderPresenter(OrderView view) {
        super(view);
        new CoinPurchaseManager();
        orderNo = "";
    }

    /**
     * Only type 2 needs a check: it passes only when Weixin is installed, and every other type
     * passes at once.
     */
    private boolean isPayTypeAvailable(int payType) {
        return payType != 2 || BrowserLauncher.isWeixinInstalled(AppContext.getContext());
    }

    /**
     * The status event is sent before the order is created, so it carries the orderNo from an
     * earlier onChannelReady, or "" on the first attempt. With no payInfo the attempt ends at once
     * as failure code 8.
     */
    private void startPayment(final int payType) {
        if (payInfo != null) {
            reportStatus();
            PayManager.getInstance().createAndPay(payInfo, payType, selectedItem, new PayManager.PayCallback() {
                @Override
                public void onOrderCreated(String outTradeNo, int payStatus) {
                    // The preference is written for every created order, whatever payStatus is.
                    PrefsUtil.putBoolean2(AppContext.getContext(), "key_need_refresh_svip", true);
                    // Both branches end in handlePayResult with code 0, so every onOrderCreated is
                    // reported as success; only the message differs.
                    if (payStatus == 0) {
                        handlePayResult(0, "支付成功，支付0元");
                    } else {
                        onPayFinished(true, "");
                    }
                }

                @Override
                public void onChannelReady(PayChannel channel, String orderNo) {
                    OrderPresenter.this.orderNo = orderNo;
                    pendingPay = channel;
                }

                @Override
                public void onError(int code, String msg) {
                    // With no network, the attempt is dropped quietly: loading is hidden and the
                    // previous pay type is restored, with no failure callback and no tracking
                    // event. With a network, the error is shown and then reported as failure code
                    // 8.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        paying = false;
                        if (view != null) {
                            view.hideLoading();
                        }
                        if (view != null) {
                            view.restorePayType(payType);
                        }
                    } else {
                        if (view != null) {
                            view.showPayError(code, msg);
                        }
                        onPayFinished(false, msg);
                    }

                }
            });
        } else {
            onPayFinished(false, "开始创建订单，支付参数为空");
        }
    }

    /**
     * Returns the first coupon, in list order, that is usable for the type, or null for an empty
     * list or no match.
     */
    private Coupon findMatchingCoupon(int payType, List<Coupon> items) {
        for (Coupon item : items) {
            if (item.isAvailable(payType))
                return item;
        }
        return null;
    }

    // A result code of 0 means success; any other code is a failure.
    private void handlePayResult(int resultCode, String msg) {
        // Cleared first so that a later pay call is accepted even when the view is gone.
        paying = false;
        if (resultCode == 0) {
            if (view != null) {
                view.onPaySuccess();
            }
            reportSuccess();
        } else {
            if (view != null) {
                view.onPayFailed(resultCode, msg);
            }
            // The failure event always gets code 8 here, whatever resultCode was.
            reportFailure(8, msg);
        }
        if (view != null) {
            view.hideLoading();
        }
    }

    private void reportStatus() {
        String channelString = String.valueOf(payType);
        String orderNoString = orderNo;
        // Sends 0 when payInfo is null, although startPayment calls this only when payInfo is set.
        int payAmount = payInfo != null ? payInfo.getPrice() : 0;
        String reduceAmount = String.valueOf(payAmount);
        String couponId = selectedItem == null ? "" : selectedItem.couponId;
        EventTracker.trackPay(channelString, orderNoString, reduceAmount, couponId);
    }

    private void reportSuccess() {
        int amount = payInfo != null ? payInfo.getPrice() : 0;
        // Type 32 sends a le-coin event with the channel info and product. Other types send the
        // price as a string, the coupon id, the reduce amount cast to int and a constant 1.
        if (payType == 32) {
            EventTracker.trackPay(orderNo, amount, PayChannelConfig.getInstance().channelInfo, product, selectedItem);
        } else {
            String channelString = String.valueOf(payType);
            String orderNoString = orderNo;
            String reduceAmount = String.valueOf(amount);
            String couponId = selectedItem == null ? "" : selectedItem.couponId;
            // Works out the amount from the raw price and the selected coupon. With no coupon, the
            // coupon id is sent as "".
            long payAmount = (long) PayChannelUtils.getReduceAmount(amount, selectedItem);
            EventTracker.trackPay(channelString, orderNoString, reduceAmount, couponId, (int) payAmount, 1);
        }
    }

    private void reportFailure(int resultCode, String msg) {
        int amount = payInfo != null ? payInfo.getPrice() : 0;
        // Mirrors reportSuccess, but also sends the failure message, and for other types the
        // result code as well.
        if (payType == 32) {
            EventTracker.trackPay(orderNo, amount, PayChannelConfig.getInstance().channelInfo, product, selectedItem, msg);
        } else {
            String channelString = String.valueOf(payType);
            String orderNoString = orderNo;
            String reduceAmount = String.valueOf(amount);
            String couponId = selectedItem == null ? "" : selectedItem.couponId;
            long payAmount = (long) PayChannelUtils.getReduceAmount(amount, selectedItem);
            EventTracker.trackPay(channelString, orderNoString, reduceAmount, couponId, (int) payAmount, resultCode, msg, 1);
        }

    }

    private void onPayFinished(boolean success, String msg) {
        // true becomes code 0 with the message "success", and false becomes code 8 with the
        // caller's message.
        int resultCode = success ? 0 : 8;
        String msg2 = success ? "success" : msg;
        handlePayResult(resultCode, msg2);
    }

    /**
     * Replaces the whole list, and a null list leaves it empty. defaultItem becomes the selection
     * even if the list does not contain it.
     */
    public void setCouponList(List<Coupon> orderItems, Coupon defaultItem) {
        this.orderItems.clear();
        if (orderItems != null) {
            this.orderItems.addAll(orderItems);
        }
        selectedItem = defaultItem;
    }

    public void onPayTypeChanged(int payType) {
        // Type 32 does not pay here; it only compares the balance. payInfo must be set, since
        // getPrice is called on it directly.
        if (payType == 32) {
            PayOrder channelInfo = PayChannelConfig.getInstance().channelInfo;
            int payAmount = PayChannelUtils.getPayPrice(payInfo.getPrice(), product, selectedItem);
            long amount = channelInfo == null ? 0 : channelInfo.leCoins;
            // Both tests must hold. For example, a pay amount of 600 with 1000 coins is enough.
            // With 0 coins the balance is never enough, even for a pay amount of 0.
            if (payAmount <= amount && amount > 0) {
                if (view != null) {
                    view.showBalanceEnough();
                }
            } else {
                if (view != null) {
                    view.showBalanceNotEnough();
                }
            }
        } else {
            pay(payType);
        }
    }

    /**
     * Weixin availability is checked before the busy flag. The payType field is set before
     * startPayment because the tracking events read the field, not the argument.
     */
    public void pay(int payTypePara) {
        if (!isPayTypeAvailable(payTypePara)) {
            String msg = ResourceUtils.getString("mpg_not_install_weixin");
            showToast(msg);
            return;
        } else if (this.paying) {
            showToast("正在支付中,请稍后...");
            return;
        } else {
            if (view != null) {
                view.showLoading();
            }
            this.payType = payTypePara;
            paying = true;
            startPayment(payType);
        }
    }

    /**
     * The filtered coupons are appended without clearing, so calling this twice repeats entries.
     * On an empty result or a failure, the view shows no coupon, but selectedItem keeps its
     * earlier value.
     */
    public void loadOrderItems(final int payType) {
        showLoadView();
        paymentService.queryCoupons(new DataCallback<List<Coupon>>() {
            @Override
            public void onSuccess(List<Coupon> data) {
                hideLoadView();
                if (data == null) {
                    data = new ArrayList<>();
                }
                if (data.isEmpty()) {
                    if (view != null) {
                        view.showSelectedCoupon(null);// 默认不选
                    }
                } else {
                    // Only the items passed by filterEnabledItems are kept, and the matching
                    // coupon is then searched for in the whole list.
                    orderItems.addAll(PayChannelUtils.filterEnabledItems(data));
                    selectedItem = findMatchingCoupon(payType, orderItems);
                    if (view != null) {
                        view.showSelectedCoupon(selectedItem);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                hideLoadView();
                if (view != null) {
                    view.showSelectedCoupon(null);// 默认不选
                }
            }
        });
    }

    public void registerPayListener() {
        // The purchased product is ignored; a purchase only asks the view to refresh its pay
        // state.
        PayManager.getInstance().setPurchaseCallback(new CoinPurchaseManager.PurchaseCallback() {
            @Override
            public void onPurchased(LeCoinPrice product) {
                if (view != null) {
                    view.refreshPayState();
                }
            }
        });
    }

    public boolean isPaying() {
        return paying;
    }

    /**
     * Only the flag and the pending channel are reset. Loading is not hidden, and the view gets no
     * result.
     */
    public void cancelPay() {
        paying = false;
        if (pendingPay != null) {
            pendingPay.release();
        }
    }

    public LeCoinPrice getProduct() {
        return product;
    }

    /**
     * Must be called before pay or onPayTypeChanged, since both paths read payInfo.
     */
    public void init(LeCoinPrice product, InternalPayInfo payInfo) {
        this.product = product;
        this.payInfo = payInfo;
    }
}
