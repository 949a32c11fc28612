/*
 * Drives a payment for a PayCancelView. It loads coupons and picks one matching the pay type, then
 * creates and pays an order through PaymentManager. When the pay type is available and supported
 * it uses a QR order that is then polled for its status; otherwise it uses a direct result
 * callback. Start, success and failure are reported to EventTracker. setPayInfo must be called
 * before paying, because a null order ends the payment as failed and onPayTypeSelected reads the
 * order without a check. payingInProgress blocks double starts, and tradeNo and payTask, taken
 * from callbacks, let cancelPay and exitPay stop polling, release the task and query the order.
 * Results with network end in onPayFinished; a lost network only reports an interruption.
 */
package com.meta.android.mpg.mix.paycancel;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.coin.CoinPurchaseManager;
import com.meta.android.mpg.mix.lecoin.PayOrder;
import com.meta.android.mpg.mix.lecoin.LeCoinPrice;
import com.meta.android.mpg.mix.coupon.Coupon;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.BrowserLauncher;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.mix.model.PayInfo;
import com.meta.android.mpg.mix.order.PayDialogView;
import com.meta.android.mpg.mix.order3.InternalPayInfo;
import com.meta.android.mpg.mix.order3.PayChannelConfig;
import com.meta.android.mpg.mix.pay.PayChannel;
import com.meta.android.mpg.mix.paychannel.ChannelRepository;
import com.meta.android.mpg.mix.paychannel.PayChannelUtils;
import com.meta.android.mpg.mix.paychannel.PayStatusPoller;
import com.meta.android.mpg.mix.paychannel.PaymentManager;
import com.meta.android.mpg.mix.payment.EventTracker;
import com.meta.android.mpg.payment.internal.pay.PayChannels;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.ArrayList;
import java.util.List;

public class PayPresenter extends BasePresenter<PayCancelView> implements PayDialogView {

    /**
     * Set in payWithType; cleared by onPayFinished, cancelPay, the offline branch of onPayResult,
     * and onPrepared once the QR order exists, so the user may switch pay type while polling runs.
     */
    boolean payingInProgress = false;
    private PayChannel payTask;
    /**
     * Stays empty until an order callback supplies a number, and is never reset between attempts;
     * exitPay queries the order only when it is non-empty.
     */
    String tradeNo = "";

    private final ChannelRepository channelRepository;

    private LeCoinPrice payOrder;
    private InternalPayInfo orderInfo;

    final PayStatusPoller statusPoller;
    public final ArrayList<Coupon> channelList = new ArrayList<>();
    public Coupon selectedChannel;
    /**
     * The field is set in payWithType and read by the reporting methods and error callbacks;
     * several methods take a parameter of the same name that shadows it.
     */
    int payType;

    public PayPresenter(PayCancelView payView) {
        super(payView);
        channelRepository = new ChannelRepository();
        new CoinPurchaseManager();
        statusPoller = new PayStatusPoller();
    }

    /**
     * 检查支付方式是否可用
     */
    private boolean isPayTypeAllowed(int payType) {
        if (PayChannels.isChannelEnabled(payType, PayChannels.isPayAvailable())) {
            return true;
        }
        // A channel enabled in PayChannels is always allowed; otherwise every type except 2
        // passes, and type 2 passes only if isWechatInstalled returns true.
        return payType != 2 || BrowserLauncher.isWechatInstalled(AppContext.getContext());
    }

    /**
     * 开始支付
     */
    private void startPay(final int payType) {
        // Without order data nothing is created: finishPay(false, "") becomes onPayFinished(8, "")
        // and is reported as a failure.
        if (orderInfo == null) {
            finishPay(false, "");
            return;
        }
        // Runs before any order callback, so it reports the tradeNo left from an earlier attempt,
        // or an empty one on the first attempt.
        reportPayStart();
        // This is the same condition that reportPayStart sends as its last value (1 here, 0 for
        // the direct path).
        if (PayChannels.isPayAvailable() && PayChannels.isSupportedChannel(payType)) {
            startPayWithCallback(payType);
        } else {
            PaymentManager.getInstance().createOrderAndPay(orderInfo, payType, selectedChannel, new PaymentManager.ResultCallback() {
                @Override
                public void onResult(final String message, final int code) {
                    if (code == 0) {
                        onPayFinished(0, "");
                    } else {
                        finishPay(true, "");
                    }
                }

                @Override
                public void onPayStarted(PayChannel task, final String orderTradeNo) {
                    // Kept so cancelPay can release the running task and exitPay can query this
                    // order.
                    tradeNo = orderTradeNo;
                    payTask = task;
                }

                @Override
                public void onError(int errCode, String errMessage) {
                    // Uses the field rather than the parameter; both hold the same value because
                    // payWithType assigns the field before calling startPay.
                    onPayResult(PayPresenter.this.payType, errCode, errMessage);
                }
            });
        }
    }

    private void startPayWithCallback(final int payType) {
        PaymentManager.getInstance().createOrderAndPay(orderInfo, payType, selectedChannel, new 
        PaymentManager.OrderCallback() {
            @Override
            public void 
            onPrepared(int status, final PayInfo result, int extra) {
                // The order code becomes the trade number used by polling and reports. Polling
                // success finishes as paid; a timeout finishes as failed with the expired tip as
                // its message.
                tradeNo = result.orderCode;
                payingInProgress = false;
                statusPoller.start(tradeNo, new PayStatusPoller.PollListener() {
                    @Override
                    public void onSuccess() {
                        if (view != null) {
                            view.onPayFinished();
                        }
                        finishPay(true, "");
                    }

                    @Override
                    public void onTimeout() {
                        if (view != null) {
                            view.onPayFinished();
                        }
                        finishPay(false, PayChannels.expiredTip());
                    }
                });
                if (view != null) {
                    view.hideLoading();
                    // The QR code URL from the prepared order is what gets passed to showToast.
                    view.showToast(result.qrCodeUrl);
                }
            }

            @Override
            public void onOrderCreated(final String message, final int code) {
                if (code == 0) {
                    onPayFinished(0, "");
                } else {
                    finishPay(true, "");
                }
            }

            @Override
            public void onError(int errCode, String errMessage) {
                onPayResult(PayPresenter.this.payType, errCode, errMessage);
            }
        });
    }

    /**
     * 支付出错回调
     *
     * @param payType
     * @param errorCode
     * @param errorMessage
     */
    final void onPayResult(int payType, int errorCode, String errorMessage) {
        // With no network the attempt is treated as interrupted rather than failed: no failure is
        // reported and the poller is not stopped. With a network, the error is shown and the
        // attempt ends with code 8 and the error message.
        if (!NetworkUtil.isNetworkAvailable()) {
            payingInProgress = false;
            if (view != null) {
                view.hideLoading();
                view.onPayInterrupted(payType);
            }
        } else {
            if (view != null) {
                view.showPayError(errorCode, errorMessage);
            }
            finishPay(false, errorMessage);
        }
    }

    /**
     * 查找渠道
     *
     * @param payType
     * @param channels
     */
    private Coupon findMatchingCoupon(int payType, List<Coupon> channels) {
        // Returns the first coupon whose isAvailable accepts the type, or null if none does;
        // loadChannels passes that null on to showChannel.
        for (Coupon channel : channels) {
            if (channel.isAvailable(payType)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * 结束支付
     *
     * @param code
     * @param message
     */
    private void onPayFinished(final int code, final String message) {
        // The flag is cleared and polling stopped first, so a retry is possible even if the view
        // is gone. Any non-zero code is reported as 8, whatever code was passed in.
        payingInProgress = false;
        statusPoller.stop();
        if (view != null) {
            view.onPayFinished();
        }
        if (code == 0) {
            if (view != null) {
                view.onPaySuccess();
            }
            reportPaySuccess();
        } else {
            if (view != null) {
                view.onPayFailed(code, message);
            }
            reportPayFailure(8, message);
        }
        if (view != null) {
            view.hideLoading();
        }
    }

    private void reportPayStart() {
        EventTracker.trackPay(
                String.valueOf(payType),
                tradeNo,
                String.valueOf(orderInfo != null ? orderInfo.getPrice() : 0),
                selectedChannel == null ? "" : selectedChannel.couponId,
                PayChannels.isPayAvailable() && PayChannels.isSupportedChannel(payType) ? 1 : 0);
    }

    private void reportPaySuccess() {
        int price = orderInfo != null ? orderInfo.getPrice() : 0;
        // Type 32 uses a separate tracking call that sends the channel info and the coin price
        // instead of the string fields.
        if (payType == 32) {
            EventTracker.trackPay(tradeNo, price, PayChannelConfig.getInstance().channelInfo
                    , payOrder, selectedChannel);
        } else {
            EventTracker.trackPay(
                    String.valueOf(payType),
                    tradeNo,
                    String.valueOf(price),
                    selectedChannel == null ? "" : selectedChannel.couponId,
                    (int) PayChannelUtils.getDiscountedReduction(price, selectedChannel),
                    1,
                    PayChannels.isPayAvailable() && PayChannels.isSupportedChannel(payType) ? 1 : 0);
        }
    }


    private void reportPayFailure(int errCode, String errMsg) {
        int price = orderInfo != null ? orderInfo.getPrice() : 0;
        if (payType == 32) {
            EventTracker.trackPay(tradeNo, price, PayChannelConfig.getInstance().channelInfo
                    , payOrder, selectedChannel, errMsg);
        } else {
            EventTracker.trackPay(
                    String.valueOf(payType),
                    tradeNo,
                    String.valueOf(price),
                    selectedChannel == null ? "" : selectedChannel.couponId,
                    (int) PayChannelUtils.getDiscountedReduction(price, selectedChannel),
                    errCode,
                    errMsg,
                    1,
                    PayChannels.isPayAvailable() && PayChannels.isSupportedChannel(payType) ? 1 : 0);
        }
    }

    /**
     * 结束支付
     *
     * @param success
     * @param responseContent
     */
    private void finishPay(boolean success, String responseContent) {
        // Maps the flag onto codes: true gives (0, "success") and false gives (8,
        // responseContent). For example, finishPay(false, "x") leads to onPayFailed(8, "x") and
        // reportPayFailure(8, "x").
        onPayFinished(success ? 0 : 8,
                success ? "success" : responseContent);
    }

    public void updateChannels(List<Coupon> allChannels, Coupon defaultChannel) {
        // Replaces the list rather than appending; a null list leaves it empty, and defaultChannel
        // is kept even if it is not in the list.
        channelList.clear();
        if (allChannels != null) {
            channelList.addAll(allChannels);
        }
        selectedChannel = defaultChannel;
    }

    public void onPayTypeSelected(int payType) {
        if (payType == 32) {
            PayOrder balance = PayChannelConfig.getInstance().channelInfo;
            // Type 32 starts no payment and only compares the final amount with the balance.
            // Example: an amount of 500 against a balance of 600 shows the limited tip, while a
            // balance of 0 shows insufficient balance even when the amount is 0.
            int coinPrice = PayChannelUtils.getFinalAmount(orderInfo.getPrice(), payOrder, selectedChannel);
            long balanceAmount = balance == null ? 0L : balance.leCoins;
            if (coinPrice <= balanceAmount && balanceAmount > 0L) {
                if (view != null) {
                    view.showLimitedTip();
                }
            } else {
                if (view != null) {
                    view.showBalanceInsufficient();
                }
            }
        } else {
            payWithType(payType);
        }
    }

    public void payWithType(int type) {
        // The pay-type check comes before the in-progress guard, so a disallowed type shows its
        // toast even during a payment.
        if (!isPayTypeAllowed(type)) {
            String notInstall = ResourceHelper.getString("mpg_not_install_weixin");
            showToast(notInstall);
            return;
        }
        if (payingInProgress) {
            // 充值中,则不允许在点击切换支付方式
            showToast("");
            return;
        }
        if (view != null) {
            view.showLoading();
        }
        // The field and flag are set before startPay because the callbacks and reports it triggers
        // read both.
        payType = type;
        payingInProgress = true;
        startPay(type);
    }

    /**
     * 加载支付渠道信息
     *
     * @param payType
     */
    public void loadChannels(final int payType) {
        showLoadView();
        // Adds to channelList without clearing it, so repeated calls accumulate entries;
        // updateChannels is the method that replaces the list.
        channelRepository.queryCoupons(new DataCallback<List<Coupon>>() {
            @Override
            public void onSuccess(List<Coupon> data) {
                hideLoadView();
                if (data == null) {
                    data = new ArrayList<>();
                }
                if (!data.isEmpty()) {
                    // Only coupons that pass filterUsableCoupons are added, and the selection is
                    // made over the whole accumulated list.
                    channelList.addAll(PayChannelUtils.filterUsableCoupons(data));
                    selectedChannel = findMatchingCoupon(payType, channelList);
                    if (view != null) {
                        view.showChannel(selectedChannel);
                    }
                } else {
                    if (view != null) {
                        view.showChannel(null);
                    }
                }
            }

            @Override
            public void onFailure(final int code, final String message) {
                hideLoadView();
                if (view != null) {
                    view.showChannel(null);
                }
            }
        });
    }

    public void initPayment() {
        PaymentManager.getInstance().init(new CoinPurchaseManager.PurchaseCallback() {
            @Override
            public void onPurchased(LeCoinPrice config) {
                if (view != null) {
                    // The received price config is ignored; the view is only told that account
                    // data is ready.
                    view.onAccountRefreshed();
                }
            }
        });
    }

    public boolean isPaying() {
        return payingInProgress;
    }

    /**
     * Stops polling and releases the task without notifying the view; exitPay wraps this for
     * leaving the flow.
     */
    public void cancelPay() {
        payingInProgress = false;
        statusPoller.stop();
        if (payTask != null) {
            payTask.release();
        }
    }

    public void exitPay() {
        cancelPay();
        if (tradeNo != null && !tradeNo.isEmpty()) {
            // Asks for the state of the last order with no callback, so its result is not handled
            // here.
            PaymentManager.getInstance().queryOrderState(tradeNo, null);
        }
        if (view != null) {
            view.onPayFinished();
            view.finishPay();
        }
    }

    public LeCoinPrice getPayOrder() {
        return payOrder;
    }

    /**
     * Must run before payWithType or onPayTypeSelected, which read orderInfo and payOrder.
     */
    public void setPayInfo(LeCoinPrice payOrder, InternalPayInfo info) {
        this.payOrder = payOrder;
        orderInfo = info;
    }
}
