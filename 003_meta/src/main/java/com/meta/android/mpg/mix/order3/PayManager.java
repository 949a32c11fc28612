/*
 * Runs payments from start to end. pay asks for the available channels and opens PayDialog; when
 * channel 32 is among them, it first fetches a LeCoinPrice. createAndPay and createMemberOrder
 * create an order, prepay it for a channel and pass the returned parameters to a PayChannel taken
 * from the registry. Results reach a PayCallback: onOrderCreated on success or when nothing is
 * owed, onError on failure, and onChannelReady right after the channel's pay call starts. Network
 * calls go through one PaymentService owned by the singleton, and failures detected in this class
 * use code 1099.
 */
package com.meta.android.mpg.mix.order3;

import android.app.Activity;
import android.text.TextUtils;

import com.meta.android.mpg.mix.bridge.BridgeApi;
import com.meta.android.mpg.mix.coin.CoinPurchaseManager;
import com.meta.android.mpg.mix.coupon.Coupon;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.order.PayDialog;
import com.meta.android.mpg.mix.order.CreatedOrder;
import com.meta.android.mpg.mix.pay.PayChannel;
import com.meta.android.mpg.mix.pay.PayChannelRegistry;
import com.meta.android.mpg.mix.lecoin.LeCoinPrice;
import com.meta.android.mpg.mix.model.PayInfo;
import com.meta.android.mpg.mix.util3.DialogHelper;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.DataCallback;
import com.meta.android.mpg.shared.data.model.MemberParam;

import java.util.List;
import java.util.Map;

public class PayManager {

    private final PaymentService paymentService = new PaymentService();
    /**
     * Used both to fetch a LeCoinPrice before the pay dialog opens and for the balance check
     * started by setPurchaseCallback.
     */
    private final CoinPurchaseManager channelRegistry = new CoinPurchaseManager();

    private PayManager() {
    }

    public static PayManager getInstance() {
        return InstanceHolder.instance;
    }

    private void dispatchPay(Activity activity, InternalPayInfo payInfo, BridgeApi bridge, List<Integer> availableChannels) {
        // A null channel list does nothing here: no dialog opens and the bridge gets no result.
        if (availableChannels != null) {
            // When 32 is among the channels, the dialog waits for a LeCoinPrice. Otherwise it opens
            // with none.
            if (availableChannels.contains(32)) {
                fetchChannelsAndPay(activity, payInfo, bridge);
            } else {
                PayDialog.show(activity, payInfo, null, bridge);
            }
        }
    }

    private void fetchChannelsAndPay(Activity activity, InternalPayInfo payInfo, BridgeApi bridge) {
        channelRegistry.start(payInfo, new CoinPurchaseManager.PurchaseCallback() {
            @Override
            public void onPurchased(LeCoinPrice coinOrder) {
                PayDialog.show(activity, payInfo, coinOrder, bridge);
            }
        });
    }

    private void notifyError(PayCallback callback, int errorCode, String errorMsg) {
        if (callback != null) {
            callback.onError(errorCode, errorMsg);
        }
    }

    private void notifyOrderCreated(PayCallback callback, String orderCode, int payAmount) {
        if (callback != null) {
            callback.onOrderCreated(orderCode, payAmount);
        }
    }

    /**
     * payAmount is not sent to the channel; it is only passed to onOrderCreated once the channel
     * reports success. When there is no current activity, error 1099 is reported before the
     * registry is consulted.
     */
    private void payByChannel(int payChannel, int payAmount, PayInfo channelPayParam, PayCallback callback) {
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity == null) {
            notifyError(callback, 1099, "current activity is null");
            return;
        }
        PayChannel payChannelImpl = PayChannelRegistry.getChannel(payChannel);
        payChannelImpl.pay(activity, channelPayParam, new com.meta.android.mpg.mix.pay.PayCallback() {
            @Override
            public void onResult(boolean paySuccess, int payResult, String message) {
                if (paySuccess) {
                    notifyOrderCreated(callback, channelPayParam.orderCode, payAmount);
                } else {
                    notifyError(callback, payResult, message);
                }
            }
        });
        // This fires right after pay is started. It may come before or after onResult, depending
        // on whether the channel answers synchronously.
        if (callback != null) {
            callback.onChannelReady(payChannelImpl, channelPayParam.orderCode);
        }
    }

    private void preparePay(int payChannel, CreatedOrder orderBean, PayCallback callback) {
        // A successful prepay returns the channel parameters, including orderCode. A null reply
        // becomes error 1099 and no channel call is made.
        paymentService.prepay(payChannel, orderBean, new DataCallback<PayInfo>() {
            @Override
            public void onSuccess(PayInfo channelPayParam) {
                if (channelPayParam != null) {
                    payByChannel(payChannel, orderBean.payAmount, channelPayParam, callback);
                } else {
                    notifyError(callback, 1099, "prepare pay channelPayParam is null");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                notifyError(callback, errorCode, errorMsg);
            }
        });
    }

    /**
     * Asks the server to sign params. A network failure and a non-success response both reach
     * onFailure, the second with the response's own code and message. With a null callback the
     * result is dropped.
     */
    public void submitParams(Map<String, Object> params, DataCallback<Map<String, String>> callback) {
        paymentService.generateSign(params, new ApiCallback<ApiResponse<Map<String, String>>>() {

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMsg);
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

    public void createOrder(InternalPayInfo payInfo, Coupon coupon, DataCallback<CreatedOrder> callback) {
        paymentService.createOrder(payInfo, coupon, callback);
    }

    public void queryPayStatus(String orderCode, DataCallback<Boolean> callback) {
        paymentService.queryPayStatus(orderCode, callback);
    }

    /**
     * Runs the same query as queryPayStatus, using orderToken as the order code; orderType has no
     * effect.
     */
    public void queryOrderState(String orderType, String orderToken, DataCallback<Boolean> callback) {
        paymentService.queryPayStatus(orderToken, callback);
    }

    public void pay(Activity activity, InternalPayInfo payInfo, BridgeApi bridge) {
        paymentService.queryPayChannels(new DataCallback<List<Integer>>() {
            @Override
            public void onSuccess(List<Integer> channels) {
                dispatchPay(activity, payInfo, bridge, channels);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // With no network, DialogHelper.runWithDialog is run on the main thread with a
                // retry of this same pay call. With a network, the error goes straight to the
                // bridge.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.runWithDialog(activity, () -> pay(activity, payInfo, bridge));
                        }
                    });
                } else {
                    bridge.onPayResult(errorCode, errorMsg);
                }
            }
        });
    }

    public void setPurchaseCallback(CoinPurchaseManager.PurchaseCallback callback) {
        // Starts a balance check on the coin manager that reports to the given callback.
        channelRegistry.startBalanceCheck(callback);
    }

    public void createAndPay(InternalPayInfo payInfo, int channel, Coupon coupon, PayCallback callback) {
        createOrder(payInfo, coupon, new DataCallback<CreatedOrder>() {

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                notifyError(callback, errorCode, errorMsg);
            }

            @Override
            public void onSuccess(CreatedOrder orderBean) {
                // Example: orderCode "A1" with payAmount 0 reports onOrderCreated("A1", 0) with no
                // prepay. An empty orderCode with amount 0 still goes to preparePay.
                if (orderBean != null) {
                    // Nothing left to pay: the order is complete without a channel
                    if (!TextUtils.isEmpty(orderBean.orderCode) && orderBean.payAmount == 0) {
                        notifyOrderCreated(callback, orderBean.orderCode, 0);
                    } else {
                        preparePay(channel, orderBean, callback);
                    }
                } else {
                    notifyError(callback, 1099, "take order payOrderBean is null");
                }

            }
        });
    }

    /**
     * Member orders have no zero-amount shortcut: a non-null order is always prepaid with
     * member.payChannel.
     */
    public void createMemberOrder(MemberParam member, PayCallback callback) {
        paymentService.createSelfOrder(member, new DataCallback<CreatedOrder>() {

            @Override
            public void onSuccess(CreatedOrder payOrderBean) {
                if (payOrderBean != null) {
                    preparePay(member.payChannel, payOrderBean, callback);
                } else {
                    notifyError(callback, 1099, "create self order payOrderBean is null");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                notifyError(callback, errorCode, errorMsg);
            }
        });
    }

    public void verifyRealName(String name, String idNumber, DataCallback<Boolean> callback) {
        paymentService.checkRealName(name, idNumber, callback);
    }

    private static class InstanceHolder {
        private static final PayManager instance = new PayManager();
    }

    /**
     * onOrderCreated is the success signal. It is sent after the channel reports success, or for a
     * zero-amount order, not when an order is merely created.
     */
    public interface PayCallback {

        void onOrderCreated(String orderCode, int payAmount);

        void onChannelReady(PayChannel payChannel, String orderCode);

        void onError(int errorCode, String errorMessage);
    }
}
