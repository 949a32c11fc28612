package com.meta.android.mpg.mix.paycancel;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.coin.CoinBalance;
import com.meta.android.mpg.mix.coin.CoinPayInfo;
import com.meta.android.mpg.mix.coupon.CouponItem;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.devicecheck.AppInstallChecker;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.mix.order.OrderResult;
import com.meta.android.mpg.mix.payinit.PayInitializer;
import com.meta.android.mpg.mix.paytask.PayResponse;
import com.meta.android.mpg.mix.paychannel.ChannelRepository;
import com.meta.android.mpg.mix.paychannel.PayChannelUtils;
import com.meta.android.mpg.mix.paychannel.PayConfigHolder;
import com.meta.android.mpg.mix.paychannel.PayOrderInfo;
import com.meta.android.mpg.mix.paychannel.PayStatusPoller;
import com.meta.android.mpg.mix.paychannel.PaymentManager;
import com.meta.android.mpg.mix.report.PayReporter;
import com.meta.android.mpg.payment.internal.pay.PayChannels;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.ArrayList;
import java.util.List;

public class PayPresenter extends BasePresenter<PayCancelView> implements IPayPresenter {

    boolean payingInProgress = false;
    private PayResponse payTask;
    String tradeNo = "";

    private final ChannelRepository channelRepository;

    private CoinPayInfo payOrder;
    private PayOrderInfo orderInfo;

    final PayStatusPoller statusPoller;
    public final ArrayList<CouponItem> channelList = new ArrayList<>();
    public CouponItem selectedChannel;
    int payType;

    public PayPresenter(PayCancelView payView) {
        super(payView);
        channelRepository = new ChannelRepository();
        new PayInitializer();
        statusPoller = new PayStatusPoller();
    }

    /**
     * 检查支付方式是否可用
     */
    private boolean isPayTypeAllowed(int payType) {
        if (PayChannels.isChannelEnabled(payType, PayChannels.isPayAvailable())) {
            return true;
        }
        return payType != 2 || AppInstallChecker.isWechatInstalled(AppContext.getContext());
    }

    /**
     * 开始支付
     */
    private void startPay(final int payType) {
        if (orderInfo == null) {
            finishPay(false, "");
            return;
        }
        reportPayStart();
        if (PayChannels.isPayAvailable() && PayChannels.isSupportedChannel(payType)) {
            startPayWithCallback(payType);
        } else {
            PaymentManager.getInstance().pay(orderInfo, payType, selectedChannel, new PaymentManager.ResultCallback() {
                @Override
                public void onComplete(final String message, final int code) {
                    if (code == 0) {
                        onPayFinished(0, "");
                    } else {
                        finishPay(true, "");
                    }
                }

                @Override
                public void onOrderCreated(PayResponse task, final String orderTradeNo) {
                    tradeNo = orderTradeNo;
                    payTask = task;
                }

                @Override
                public void onError(int errCode, String errMessage) {
                    onPayResult(PayPresenter.this.payType, errCode, errMessage);
                }
            });
        }
    }

    private void startPayWithCallback(final int payType) {
        PaymentManager.getInstance().createOrder(orderInfo, payType, selectedChannel, new 
        PaymentManager.OrderCallback() {
            @Override
            public void 
            onOrderResult(int status, final OrderResult result, int extra) {
                tradeNo = result.tradeNo;
                payingInProgress = false;
                statusPoller.start(tradeNo, new PayStatusPoller.PollListener() {
                    @Override
                    public void onPaid() {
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
                        finishPay(false, PayChannels.getTimeoutMessage());
                    }
                });
                if (view != null) {
                    view.hideLoading();
                    view.showToast(result.tip);
                }
            }

            @Override
            public void onComplete(final String message, final int code) {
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
    private CouponItem findMatchingCoupon(int payType, List<CouponItem> channels) {
        for (CouponItem channel : channels) {
            if (channel.supportsPayType(payType)) {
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
        PayReporter.reportStart(
                String.valueOf(payType),
                tradeNo,
                String.valueOf(orderInfo != null ? orderInfo.getPrice() : 0),
                selectedChannel == null ? "" : selectedChannel.couponId,
                PayChannels.isPayAvailable() && PayChannels.isSupportedChannel(payType) ? 1 : 0);
    }

    private void reportPaySuccess() {
        int price = orderInfo != null ? orderInfo.getPrice() : 0;
        if (payType == 32) {
            PayReporter.reportCoinSuccess(tradeNo, price, PayConfigHolder.getInstance().coinBalance
                    , payOrder, selectedChannel);
        } else {
            PayReporter.reportSuccess(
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
            PayReporter.reportCoinFailure(tradeNo, price, PayConfigHolder.getInstance().coinBalance
                    , payOrder, selectedChannel, errMsg);
        } else {
            PayReporter.reportFailure(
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
        onPayFinished(success ? 0 : 8,
                success ? "success" : responseContent);
    }

    public void updateChannels(List<CouponItem> allChannels, CouponItem defaultChannel) {
        channelList.clear();
        if (allChannels != null) {
            channelList.addAll(allChannels);
        }
        selectedChannel = defaultChannel;
    }

    public void onPayTypeSelected(int payType) {
        if (payType == 32) {
            CoinBalance balance = PayConfigHolder.getInstance().coinBalance;
            int coinPrice = PayChannelUtils.getCoinPrice(orderInfo.getPrice(), payOrder, selectedChannel);
            long balanceAmount = balance == null ? 0L : balance.amount;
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
        channelRepository.fetchChannels(new DataCallback<List<CouponItem>>() {
            @Override
            public void onSuccess(List<CouponItem> data) {
                hideLoadView();
                if (data == null) {
                    data = new ArrayList<>();
                }
                if (!data.isEmpty()) {
                    channelList.addAll(PayChannelUtils.filterChannels(data));
                    selectedChannel = findMatchingCoupon(payType, channelList);
                    if (view != null) {
                        view.showChannel(selectedChannel);
                    }
                } else {
                    if (view != null) {
                        view.showChannel((CouponItem) null);
                    }
                }
            }

            @Override
            public void onFailure(final int code, final String message) {
                hideLoadView();
                if (view != null) {
                    view.showChannel((CouponItem) null);
                }
            }
        });
    }

    public void initPayment() {
        PaymentManager.getInstance().init(new PayInitializer.PayInitCallback() {
            @Override
            public void onInitialized(CoinPayInfo config) {
                if (view != null) {
                    view.onAccountRefreshed();
                }
            }
        });
    }

    public boolean isPaying() {
        return payingInProgress;
    }

    public void cancelPay() {
        payingInProgress = false;
        statusPoller.stop();
        if (payTask != null) {
            payTask.cancel();
        }
    }

    public void exitPay() {
        cancelPay();
        if (tradeNo != null && !tradeNo.isEmpty()) {
            PaymentManager.getInstance().queryOrderState(tradeNo, null);
        }
        if (view != null) {
            view.onPayFinished();
            view.finishPay();
        }
    }

    public CoinPayInfo getPayOrder() {
        return payOrder;
    }

    public void setPayInfo(CoinPayInfo payOrder, PayOrderInfo info) {
        this.payOrder = payOrder;
        orderInfo = info;
    }
}
