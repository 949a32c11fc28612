/*
 * Runs one in-app payment at a time as a process-wide singleton BroadcastReceiver, talking to the
 * host app through package-prefixed broadcasts. pay() sends a pay-init broadcast with the product
 * extras, and register() starts listening for the init-notify and finish-notify actions. On an
 * init notify, the BridgeApi listener prepares an order through a PayFillCallback, while a 5 s
 * main-thread timeout races it. On a finish notify or payBack, success is reported. Failures
 * either retry pay behind a dialog when the device is offline, or report an error. The shared
 * fields payListener, payInfo, price, payType, orderId and voucher link these steps and are
 * cleared after each final result. Result codes are 0 for success, 8 for failure, 9 for timeout
 * and 10 for cancel.
 */
package com.meta.android.mpg.payment.internal.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.meta.android.mpg.mix.bridge.BridgeApi;
import com.meta.android.mpg.mix.bridge.PrepareCallback;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.order3.InternalPayInfo;
import com.meta.android.mpg.mix.order3.PayChannelUtils;
import com.meta.android.mpg.mix.order3.PayResult;
import com.meta.android.mpg.mix.payment.EventTracker;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.DialogHelper;
import com.meta.android.mpg.mix.util3.IntentExtraUtil;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.mix.util3.ReceiverCompat;
import com.meta.android.mpg.mix.util3.StringHelper;
import com.meta.android.mpg.common.util.StringUtils;
import com.meta.android.mpg.mix.util3.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

public final class InMetaAppPayController extends BroadcastReceiver {

    private static final String tag = StringHelper.decode("");

    /**
     * Built once and then reused, so the two actions are fixed at the first registration.
     */
    private IntentFilter intentFilter;
    /**
     * Filled in by its getter from the SdkCore package name; the getter derives it again while it
     * is still empty.
     */
    private String payInitAction = "";
    private String payFinishAction = "";

    //支付回调
    private BridgeApi payListener;

    //支付类型
    private String payType;

    /**
     * Taken from the "o" key of the prepared order data and passed to every tracking call after
     * that.
     */
    private String orderId;

    //商品价格
    private String price;
    /**
     * Replaced on each init notify by the extra_voucher extra, with empty as the default.
     */
    private String voucher = "";

    /**
     * Makes register a one-time action; nothing here sets it back to false.
     */
    private boolean receiverRegistered;
    /**
     * Runs the 5 s order-prepare timeout on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so a failure while offline can call pay again with the same order; set to null after
     * success or finishPay.
     */
    private InternalPayInfo payInfo;

    private InMetaAppPayController() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and thread-safely the first time getInstance
     * touches this class.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final InMetaAppPayController INSTANCE = new InMetaAppPayController();
    }

    public static InMetaAppPayController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private IntentFilter createIntentFilter() {
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction(getPayInitAction());
            intentFilter.addAction(getPayFinishAction());
        }
        return intentFilter;
    }

    private String getPayInitAction() {
        if (StringUtils.isEmpty(payInitAction)) {
            payInitAction = SdkCore.getInstance().getPackageName() + "_META_PAY_NOTIFY";
        }
        return payInitAction;
    }

    private String getPayFinishAction() {
        if (StringUtils.isEmpty(payFinishAction)) {
            payFinishAction = SdkCore.getInstance().getPackageName() + "_META_PAY_FINISH_NOTIFY";
        }
        return payFinishAction;
    }

    /**
     * Drops payInfo and payListener after reporting, so later results for this payment reach no
     * listener.
     */
    private void onPaySuccess() {
        notifyListener(0, "success");
        // 上报支付结果
        EventTracker.track(payType, orderId, price, voucher, 0, 0);
        payInfo = null;
        payListener = null;
    }

    private void finishPay(boolean isCancel, String message) {
        // Defaults are 8 and "pay fail". A non-empty message replaces the text, and a cancel
        // overrides both, so finishPay(true, "x") reports 10 "pay cancel".
        int resultCode = 8;
        String msg = "pay fail";

        if (!StringUtils.isEmpty(message)) {
            msg = message;
        }

        if (isCancel) {
            resultCode = 10;
            msg = "pay cancel";
        }

        notifyListener(resultCode, msg);

        // 上报支付结果
        EventTracker.track(payType, orderId, price, voucher, 0, resultCode, msg, 0);
        payInfo = null;
        payListener = null;
    }

    /**
     * Results that arrive after the listener was cleared are silently dropped.
     */
    private void notifyListener(int code, String msg) {
        if (payListener != null) {
            payListener.onPayResult(code, msg);
        }
    }

    @SuppressLint("WrongConstant")
    public void register(Activity activity) {
        LogUtils.d(new Object[]{"PayInvoke prepare"});
        if (!receiverRegistered) {
            Context appContext;
            // Prefers the app-wide context so the receiver outlives the calling activity, and
            // falls back to the activity's application context otherwise.
            if (AppContext.getContext() != null) {
                appContext = AppContext.getContext();
            } else {
                appContext = activity.getApplicationContext();
            }

            ReceiverCompat.registerReceiver(appContext, this, createIntentFilter(), 2);
            receiverRegistered = true;
        }
    }

    public void pay(Activity activity, InternalPayInfo payInfo, BridgeApi listener) {
        LogUtils.d(new Object[]{"PayInvoke pay", payInfo.getProductName(), payInfo.getProductCode(),
                payInfo.getProductCount(), price, listener});
        // Returns before any state is stored, so a null activity leaves the earlier payment in
        // place and the listener gets no callback.
        if (activity == null) {
            return;
        }

        this.payListener = listener;
        this.price = String.valueOf(payInfo.getPrice());
        this.payInfo = payInfo;

        // The action is the activity's package name plus "_META_PAY_INIT". Every extra is a
        // string, so count and price are turned into text first.
        Intent cpPayIntent = new Intent(activity.getPackageName() + "_META_PAY_INIT");
        cpPayIntent.putExtra("extra_name", payInfo.getProductName());
        cpPayIntent.putExtra("extra_code", payInfo.getProductCode());
        cpPayIntent.putExtra("extra_count", String.valueOf(payInfo.getProductCount()));
        cpPayIntent.putExtra("extra_price", price);
        String payJsonData = PayChannelUtils.buildPayJson(payInfo, "MPG_PAY_SDK");
        // The JSON extra is added only when buildPayJson returns non-empty text.
        if (!StringUtils.isEmpty(payJsonData)) {
            cpPayIntent.putExtra("extra_pay_json_data", payJsonData);
        }
        activity.sendBroadcast(cpPayIntent);
    }

    /**
     * Handles a result pushed in directly. It follows the same rules as a finish broadcast, except
     * that it can also report a cancel.
     */
    public void payBack(boolean isSuccess, boolean isCancel, String message) {
        LogUtils.d(tag, "payBack", isSuccess, isCancel, message);
        if (isSuccess) {
            onPaySuccess();
        } else {
            Activity activity = ActivityStack.getInstance().getCurrentActivity();
            // A retry needs the device to be offline and the current activity, payInfo and
            // payListener all to be present. The lambda captures these values and calls pay again
            // through DialogHelper on the UI thread.
            if (!NetworkUtil.isNetworkAvailable() && activity != null && payInfo != null && payListener != null) {
                ThreadUtil.runOnUiThread(() -> {
                    DialogHelper.runWithDialog(null, () -> pay(activity, payInfo, payListener));
                });
            } else {
                // Reports the failure or cancel, tracks it and clears the payment state.
                finishPay(isCancel, message);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if (action.equals(getPayInitAction())) {
            // 支付初始化
            handleInitIntent(intent);
        } else if (action.equals(getPayFinishAction())) {
            // 收到支付结果消息
            String payResultStr = IntentExtraUtil.getStringExtra(intent, "extra_pay_result", "{}");
            LogUtils.i(new Object[]{StringHelper.decode(""), payResultStr});
            // When the extra is missing it defaults to "{}", which PayResult.parse then handles.
            handlePayResult(payResultStr);
        }
    }

    private void handlePayResult(String payResultStr) {
        PayResult payResult = PayResult.parse(payResultStr);
        // On failure, finishPay is always called with isCancel false, so an empty parsed message
        // yields 8 "pay fail" and never a cancel.
        if (payResult.success) {
            onPaySuccess();
        } else {
            Activity activity = ActivityStack.getInstance().getCurrentActivity();
            if (!NetworkUtil.isNetworkAvailable() && activity != null && payInfo != null && payListener != null) {
                ThreadUtil.runOnUiThread(() -> {
                    DialogHelper.runWithDialog(null, () -> pay(activity, payInfo, payListener));
                });
            } else {
                finishPay(false, payResult.message);
            }
        }
    }

    private void handleInitIntent(Intent intent) {
        // The defaults are count "1", price "0", type "0" and voucher "". Price, payType and
        // voucher go into fields so that later tracking uses them.
        String name = IntentExtraUtil.getStringExtra(intent, "extra_name", "");
        String productCode = IntentExtraUtil.getStringExtra(intent, "extra_code", "");
        String productCount = IntentExtraUtil.getStringExtra(intent, "extra_count", "1");
        price = IntentExtraUtil.getStringExtra(intent, "extra_price", "0");
        payType = IntentExtraUtil.getStringExtra(intent, "extra_type", "0");
        voucher = IntentExtraUtil.getStringExtra(intent, "extra_voucher", "");

        // A fresh callback for each init notify. Whichever of onSuccess or onTimeout runs first
        // sets filled, and the later one returns early unless reset has cleared it.
        PayFillCallback payFillCallback = new PayFillCallback();

        try {
            if (payFillCallback.isDone()) {
                // reset
                mainHandler.removeCallbacks(new Runnable() {
                    @Override
                    public void run() {
                        payFillCallback.onTimeout();
                    }
                });
                // Removes every pending callback and message on the main handler, including any
                // earlier timeout.
                mainHandler.removeCallbacksAndMessages(null);
                payFillCallback.reset();
            }
            // Count, price and type must be integer text. For example, a price of "9.9" throws
            // NumberFormatException, and a null payListener also throws; both land in the catch
            // below.
            payListener.prepareOrder(name, productCode, Integer.parseInt(productCount),
                    Integer.parseInt(price), Integer.parseInt(payType), voucher, payFillCallback);
            // Posted after prepareOrder returns. If onSuccess already ran synchronously, filled is
            // true and the timeout does nothing.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    payFillCallback.onTimeout();
                }
            }, 5000L);
        } catch (Exception e) {
            LogUtils.d(tag, "onReceive err", e.getMessage());
            // Unlike finishPay, this path neither tracks the failure nor clears payInfo and
            // payListener.
            notifyListener(8, "pay fail");
        }
    }

    /**
     * As an inner class it reads and writes the controller's orderId, payListener, price, payType
     * and voucher directly.
     */
    private class PayFillCallback implements PrepareCallback {
        private boolean filled;

        private PayFillCallback() {
        }

        @Override
        public void onSuccess(Map<String, String> data) {
            LogUtils.d(tag, "call fill", data, filled);
            if (filled) {
                return;
            }
            filled = true;
            LogUtils.d(tag, "do fill", data);
            // orderId is read before the empty check, so an empty map sets it to null and that
            // null is still tracked.
            orderId = data.get("o");
            // 上报订单信息
            EventTracker.track(data.get("type"), orderId, data.get("amount"), data.get("v"));
            // reset clears filled, so the timeout that is still pending can later report 9 after
            // this 8.
            if (data.isEmpty()) {
                if (payListener != null) {
                    payListener.onPayResult(8, "pay fail");
                }
                reset();
                return;
            }
            Context context = AppContext.getContext();
            if (context != null) {
                // Non-empty data is copied into a HashMap, which is Serializable and so fits as an
                // extra. It is broadcast under the SdkCore package name plus "_META_PAY_FILL".
                Intent intent = new Intent(SdkCore.getInstance().getPackageName() + "_META_PAY_FILL");
                HashMap<String, String> map = new HashMap<>();
                map.putAll(data);
                intent.putExtra("extra_map", map);
                context.sendBroadcast(intent);
            } else {
                // Without an app context the fill cannot be broadcast, so the payment fails with
                // 8.
                if (payListener != null) {
                    payListener.onPayResult(8, "pay fail");
                }
                reset();
            }
        }

        /**
         * Reports 9 and tracks it only when a listener exists. Unlike finishPay, it leaves payInfo
         * and payListener set.
         */
        public void onTimeout() {
            LogUtils.d(tag, "call timeout", filled);
            if (filled) {
                return;
            }
            filled = true;
            LogUtils.d(tag, "do timeout");
            if (payListener != null) {
                payListener.onPayResult(9, "pay timeout");
                EventTracker.track(payType, orderId, price, voucher, 0, 9, "pay timeout", 0);
            }
        }

        /**
         * Lets the next onSuccess or onTimeout act again.
         */
        void reset() {
            LogUtils.d(tag, "reset");
            filled = false;
        }

        boolean isDone() {
            return filled;
        }
    }

}
