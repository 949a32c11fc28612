/*
 * Runs payment flows as a lazily created singleton. pay() fetches the enabled channel ids and
 * opens the pay panel. createOrderAndPay and createSelfOrder create an order and then prepay it
 * through prepareChannelPay. Overloads taking a ResultCallback follow the in-app path, where
 * startPayChannel launches the channel on the current activity; overloads taking an OrderCallback
 * follow the scan path, which hands the prepay result back to the caller. All server calls go
 * through one ChannelRepository, and callbacks may be null because results pass through
 * null-checking helpers.
 */
package com.meta.android.mpg.mix.paychannel;

import android.app.Activity;
import android.text.TextUtils;

import com.meta.android.mpg.mix.paycancel.PayPanelView;
import com.meta.android.mpg.mix.lecoin.LeCoinPrice;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.coupon.Coupon;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.bridge.BridgeApi;
import com.meta.android.mpg.mix.model.PayInfo;
import com.meta.android.mpg.mix.order.CreatedOrder;
import com.meta.android.mpg.mix.order3.InternalPayInfo;
import com.meta.android.mpg.mix.util3.DialogHelper;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.mix.pay.PayCallback;
import com.meta.android.mpg.mix.pay.PayChannel;
import com.meta.android.mpg.mix.pay.PayChannelRegistry;
import com.meta.android.mpg.mix.coin.CoinPurchaseManager;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.DataCallback;
import com.meta.android.mpg.shared.data.model.MemberParam;

import java.util.List;
import java.util.Map;

public class PaymentManager {
    private final ChannelRepository repository = new ChannelRepository();
    /**
     * Shared by init, which starts the balance check, and startChannelPay, which fetches channel
     * params before opening the panel.
     */
    private final CoinPurchaseManager channelRegistry = new CoinPurchaseManager();

    /**
     * Holder idiom: the JVM initialises INSTANCE once, on the first getInstance call, under
     * class-initialisation locking, so no explicit synchronisation is needed.
     */
    private static class InstanceHolder {
        private static final PaymentManager INSTANCE = new PaymentManager();
    }

    public static PaymentManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PaymentManager() {
    }

    /**
     * Callback for the in-app path. The status passed to onResult is the order's payAmount, or 0
     * for a zero-amount order. onPayStarted receives the order code as payParam.
     */
    public interface ResultCallback {
        void onPayStarted(PayChannel payResponse, String payParam);

        void onResult(String orderCode, int status);

        void onError(int code, String message);
    }

    /**
     * Callback for the scan path. onPrepared gets a prepay result with a non-empty qrCodeUrl and
     * the order's payAmount as status. onOrderCreated is used only for zero-amount orders, with
     * status 0.
     */
    public interface OrderCallback {
        void onPrepared(int channel, PayInfo prepayResult, int status);

        void onOrderCreated(String orderCode, int status);

        void onError(int code, String message);
    }

    /**
     * A null channel list returns without showing a panel or calling listener, so the caller gets
     * no result in that case.
     */
    private void dispatchPay(Activity activity, InternalPayInfo orderInfo, BridgeApi listener, List<Integer> channelIds) {
        if (channelIds == null) {
            return;
        }
        // channel 32 gets its channel params prepared before the pay screen opens
        if (channelIds.contains(32)) {
            startChannelPay(activity, orderInfo, listener);
        } else {
            PayPanelView.show(activity, orderInfo, null, listener);
        }
    }

    /**
     * The panel opens only from onPurchased, and the LeCoinPrice it delivers is passed on as the
     * panel's channel parameter.
     */
    private void startChannelPay(Activity activity, InternalPayInfo orderInfo, BridgeApi listener) {
        channelRegistry.start(orderInfo, new CoinPurchaseManager.PurchaseCallback() {
            @Override
            public void onPurchased(LeCoinPrice payChannelParam) {
                PayPanelView.show(activity, orderInfo, payChannelParam, listener);
            }
        });
    }

    /**
     * These helpers let every flow pass a null callback. The scan path passes a null
     * ResultCallback and the in-app path a null OrderCallback.
     */
    private void notifyError(ResultCallback callback, int code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    private void notifyResult(ResultCallback callback, String orderCode, int status) {
        if (callback != null) {
            callback.onResult(orderCode, status);
        }
    }

    private void notifyOrderError(OrderCallback callback, int code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    private void notifyOrderResult(OrderCallback callback, String orderCode, int status) {
        if (callback != null) {
            callback.onOrderCreated(orderCode, status);
        }
    }

    /**
     * Prepays the order and routes every outcome by isScan: scan results go to orderCallback, the
     * rest to resultCallback. Only the callback matching isScan needs to be non-null. For example,
     * a scan prepay whose result has an empty qrCodeUrl yields onError(1099, ...) instead of
     * onPrepared.
     */
    private void prepareChannelPay(int channel, CreatedOrder order, boolean isScan, ResultCallback resultCallback, OrderCallback orderCallback) {
        repository.prepay(channel, order, isScan, new DataCallback<PayInfo>() {
            @Override
            public void onSuccess(PayInfo prepayResult) {
                if (prepayResult != null) {
                    if (isScan) {
                        if (!TextUtils.isEmpty(prepayResult.qrCodeUrl)) {
                            if (orderCallback != null) {
                                orderCallback.onPrepared(channel, prepayResult, order.payAmount);
                            }
                        } else {
                            notifyOrderError(orderCallback, 1099, "scan prepay qrCodeUrl is empty");
                        }
                    } else {
                        startPayChannel(channel, order.payAmount, prepayResult, resultCallback);
                    }
                } else {
                    if (isScan) {
                        notifyOrderError(orderCallback, 1099, "prepare pay channelPayParam is null");
                    } else {
                        notifyError(resultCallback, 1099, "prepare pay channelPayParam is null");
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (isScan) {
                    notifyOrderError(orderCallback, code, message);
                } else {
                    notifyError(resultCallback, code, message);
                }
            }
        });
    }

    /**
     * status carries the order's payAmount through to onResult. The channel is looked up by id in
     * PayChannelRegistry and launched with the prepay result on the foreground activity.
     */
    private void startPayChannel(int channel, int status, PayInfo prepayResult, ResultCallback callback) {
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity != null) {
            PayChannel response = PayChannelRegistry.getChannel(channel);
            response.pay(activity, prepayResult, new PayCallback() {
                @Override
                public void onResult(boolean success, int code, String msg) {
                    if (success) {
                        notifyResult(callback, prepayResult.orderCode, status);
                    } else {
                        notifyError(callback, code, msg);
                    }
                }
            });
            // onPayStarted fires only after pay() returns. A channel that reports synchronously
            // therefore delivers onResult or onError before onPayStarted.
            if (callback != null) {
                callback.onPayStarted(response, prepayResult.orderCode);
            }
        } else {
            // With no current activity the channel is never launched, and only onError(1099, ...)
            // is reported.
            notifyError(callback, 1099, "current activity is null");
        }
    }

    /**
     * Unwraps the ApiResponse: when isSuccess() is true, response.data is delivered; otherwise the
     * server's code and message go to onFailure. With a null callback both outcomes are dropped.
     */
    public void getSignedParams(Map<String, Object> map, DataCallback<Map<String, String>> callback) {
        repository.generateSign(map, new ApiCallback<ApiResponse<Map<String, String>>>() {
            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }

            @Override
            public void onSuccess(ApiResponse<Map<String, String>> response) {
                if (callback == null) {
                    return;
                }
                if (response.isSuccess()) {
                    callback.onSuccess(response.data);
                } else {
                    callback.onFailure(response.code, response.message);
                }
            }
        });
    }

    public void createOrder(InternalPayInfo payOrderInfo, Coupon couponItem, DataCallback<CreatedOrder> callback) {
        repository.createOrder(payOrderInfo, couponItem, callback);
    }

    /**
     * Delegates to the repository's queryPayStatus, the same boolean paid check that
     * PayStatusPoller polls.
     */
    public void queryOrderState(String orderCode, DataCallback<Boolean> callback) {
        repository.queryPayStatus(orderCode, callback);
    }

    public void queryPayResult(String orderCode, DataCallback<Boolean> callback) {
        repository.queryPayResult(orderCode, callback);
    }

    /**
     * Identifies the payment by the caller's cpOrderId and productCode instead of an order code.
     */
    public void queryPayResult(String cpOrderId, String productCode, DataCallback<Boolean> callback) {
        repository.queryPayResult(cpOrderId, productCode, callback);
    }

    public void cancelOrder(String orderCode, DataCallback<Boolean> callback) {
        repository.cancelOrder(orderCode, callback);
    }

    /**
     * Entry point for the panel flow. It fetches the channel ids first and, on failure, checks
     * connectivity to decide between retrying and reporting.
     */
    public void pay(Activity activity, InternalPayInfo orderInfo, BridgeApi listener) {
        repository.queryPayChannels(new DataCallback<List<Integer>>() {
            @Override
            public void onSuccess(List<Integer> channelIds) {
                dispatchPay(activity, orderInfo, listener, channelIds);
            }

            @Override
            public void onFailure(int code, String message) {
                if (!NetworkUtil.isNetworkAvailable()) {
                    // With no network, the whole pay call is re-run inside
                    // DialogHelper.runWithDialog on a task posted through ThreadUtil, and listener
                    // hears nothing of this failure. Each further failure without a network
                    // repeats this.
                    ThreadUtil.post(() -> DialogHelper.runWithDialog(activity, () -> pay(activity, orderInfo, listener)));
                } else {
                    // With a network present the server error goes straight to listener, which is
                    // not null-checked here and so must be non-null.
                    listener.onPayResult(code, message);
                }
            }
        });
    }

    public void init(CoinPurchaseManager.PurchaseCallback callback) {
        channelRegistry.startBalanceCheck(callback);
    }

    /**
     * In-app overload. An order with a non-empty code and payAmount 0 needs no channel, so
     * onResult(orderCode, 0) is reported directly. Any other order, including one with an empty
     * code, is prepaid with isScan false. For example, payAmount 600 leads to a prepay and, on
     * success, onResult(orderCode, 600).
     */
    public void createOrderAndPay(InternalPayInfo payOrderInfo, int channel, Coupon couponItem, ResultCallback callback) {
        createOrder(payOrderInfo, couponItem, new DataCallback<CreatedOrder>() {
            @Override
            public void onSuccess(CreatedOrder payOrderBean) {
                if (payOrderBean != null) {
                    if (!TextUtils.isEmpty(payOrderBean.orderCode) && payOrderBean.payAmount == 0) {
                        notifyResult(callback, payOrderBean.orderCode, 0);
                    } else {
                        prepareChannelPay(channel, payOrderBean, false, callback, null);
                    }
                } else {
                    notifyError(callback, 1099, "take order payOrderBean is null");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                notifyError(callback, code, message);
            }
        });
    }

    /**
     * Scan overload. The same zero-amount shortcut reports onOrderCreated(orderCode, 0); otherwise
     * the prepay runs with isScan true and ends in onPrepared or onError.
     */
    public void createOrderAndPay(InternalPayInfo payOrderInfo, int channel, Coupon couponItem, OrderCallback callback) {
        createOrder(payOrderInfo, couponItem, new DataCallback<CreatedOrder>() {
            @Override
            public void onSuccess(CreatedOrder payOrderBean) {
                if (payOrderBean != null) {
                    if (!TextUtils.isEmpty(payOrderBean.orderCode) && payOrderBean.payAmount == 0) {
                        notifyOrderResult(callback, payOrderBean.orderCode, 0);
                    } else {
                        prepareChannelPay(channel, payOrderBean, true, null, callback);
                    }
                } else {
                    notifyOrderError(callback, 1099, "take order payOrderBean is null");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                notifyOrderError(callback, code, message);
            }
        });
    }

    /**
     * Unlike the OrderCallback overload, this one has no zero-amount shortcut: any non-null order
     * is prepaid on member.payChannel.
     */
    public void createSelfOrder(MemberParam member, ResultCallback callback) {
        repository.createSelfOrder(member, new DataCallback<CreatedOrder>() {
            @Override
            public void onSuccess(CreatedOrder payOrderBean) {
                if (payOrderBean != null) {
                    prepareChannelPay(member.payChannel, payOrderBean, false, callback, null);
                } else {
                    notifyError(callback, 1099, "create self order payOrderBean is null");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                notifyError(callback, code, message);
            }
        });
    }

    /**
     * Scan counterpart. It checks for a zero-amount order before prepaying on member.payChannel.
     */
    public void createSelfOrder(MemberParam member, OrderCallback callback) {
        repository.createSelfOrder(member, new DataCallback<CreatedOrder>() {
            @Override
            public void onSuccess(CreatedOrder payOrderBean) {
                if (payOrderBean != null) {
                    if (!TextUtils.isEmpty(payOrderBean.orderCode) && payOrderBean.payAmount == 0) {
                        notifyOrderResult(callback, payOrderBean.orderCode, 0);
                    } else {
                        prepareChannelPay(member.payChannel, payOrderBean, true, null, callback);
                    }
                } else {
                    notifyOrderError(callback, 1099, "create self order payOrderBean is null");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                notifyOrderError(callback, code, message);
            }
        });
    }
}
