/*
 * Runs one in-app payment as a broadcast round trip. register makes the singleton listen for two
 * actions scoped to the package name, and pay stores the caller's callback and price and
 * broadcasts an init intent with the product extras and a JSON copy. The notify broadcast reaches
 * handleInit, which calls startPay with a fresh FillTimeoutCallback and arms a 5-second timeout.
 * The finish broadcast carries a result JSON that handlePayResult reports, and payBack offers the
 * same reporting as a direct call. The callback, price, payType, voucher and orderId fields carry
 * one order across these calls, and each new order overwrites them.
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

import com.meta.android.mpg.mix.analytics.PayAnalytics;
import com.meta.android.mpg.mix.callback.FillCallback;
import com.meta.android.mpg.mix.callback.PayCallback;
import com.meta.android.mpg.mix.core.AppInfo;
import com.meta.android.mpg.mix.order.PayJson;
import com.meta.android.mpg.mix.order.PayParams;
import com.meta.android.mpg.mix.order.PayResult;
import com.meta.android.mpg.mix.util.ConsoleLogger;
import com.meta.android.mpg.mix.util.ContextHolder;
import com.meta.android.mpg.mix.util.IntentUtils;
import com.meta.android.mpg.mix.util.LogTagUtils;
import com.meta.android.mpg.mix.util.ReceiverUtils;
import com.meta.android.mpg.mix.util.StringUtil;
import com.meta.android.mpg.payment.constants.MetaPayResult;

import java.util.HashMap;
import java.util.Map;

/**
 * A single process-wide receiver, so a second pay call replaces the first order's callback and
 * price before the first order has finished.
 */
public final class InMetaAppPayController extends BroadcastReceiver {

    private static class InstanceHolder {

        /**
         * The nested holder is initialised on the first getInstance call, so the JVM creates the
         * instance lazily and only once, with no explicit locking.
         */
        @SuppressLint("StaticFieldLeak")
        private static final InMetaAppPayController instance = new InMetaAppPayController();
    }

    private static final String logTag = LogTagUtils.create("");

    /**
     * Bound to the main looper, so the 5-second timeout runnable always runs on the main thread.
     */
    private final Handler handler;
    private IntentFilter intentFilter;

    private PayCallback payCallback;

    /**
     * Set only by onFill, so a failure or timeout tracked before any fill carries a null order id.
     */
    private String orderId;
    private String price;
    private String payType;
    private String voucher = "";
    /**
     * Set once the receiver is registered; nothing in this class clears it, so register takes
     * effect once per process.
     */
    private boolean prepared;

    /**
     * An empty string means the action has not been derived yet; the getters fill these in on
     * first use.
     */
    private String initAction = "";
    private String finishAction = "";

    private InMetaAppPayController() {
        handler = new Handler(Looper.getMainLooper());
    }

    public static InMetaAppPayController getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Built on first use and reused, so every registration listens for the same two actions.
     */
    private IntentFilter buildFilter() {
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction(getInitAction());
            intentFilter.addAction(getFinishAction());
        }

        return intentFilter;
    }

    /**
     * Derives the action from the app package, e.g. "com.example.game" gives
     * "com.example.game_META_PAY_NOTIFY", so two apps on one device do not receive each other's
     * notices.
     */
    private String getInitAction() {
        if (StringUtil.isEmpty(initAction)) {
            initAction = AppInfo.getInstance().getPackageName() +"_META_PAY_NOTIFY";
        }
        return initAction;
    }

    private String getFinishAction() {
        if (StringUtil.isEmpty(finishAction)) {
            finishAction = AppInfo.getInstance().getPackageName() + "_META_PAY_FINISH_NOTIFY";
        }

        return finishAction;
    }

    @SuppressLint("WrongConstant")
    public void register(Activity activity) {
        ConsoleLogger.d(new Object[]{"PayInvoke prepare"});
        if (prepared) return;

        // Prefers the shared application context and falls back to the activity's application
        // context, so the receiver outlives the activity that triggered the registration.
        Context context = ContextHolder.getContext() != null ? ContextHolder.getContext()
                : activity.getApplicationContext();
        // exported: the pay notifications are sent by the host app
        ReceiverUtils.register(context,
                this, buildFilter(), Context.RECEIVER_EXPORTED);
        // Set only after registration returns, so if ReceiverUtils.register throws, a later call
        // tries again.
        prepared = true;
    }

    public void pay(Activity activity,
                    PayParams payInfo, PayCallback payCallback) {
        ConsoleLogger.d(new Object[]{"PayInvoke pay",
                payInfo.getProductName(), payInfo.getProductCode(), payInfo.getCount(), price, payCallback});
        // A null activity returns without calling the callback, so the caller gets no result at
        // all.
        if (activity == null) {
            return;
        }

        // Kept for the whole order: handleInit, the fill and timeout paths and the finish
        // broadcast all report through this field.
        this.payCallback = payCallback;
        this.price = String.valueOf(payInfo.getPrice());

        // The init action uses the activity's package, while the listened-for actions use
        // AppInfo's package name.
        Intent payIntent = new Intent(activity.getPackageName() + "_META_PAY_INIT");
        payIntent.putExtra("extra_name", payInfo.getProductName());
        payIntent.putExtra("extra_code", payInfo.getProductCode());
        // Count and price travel as strings; handleInit reads them back as strings and parses them
        // to int.
        payIntent.putExtra("extra_count", String.valueOf(payInfo.getCount()));
        payIntent.putExtra("extra_price", price);

        String payJson = PayJson.toJson(payInfo, "MPG_PAY_SDK");
        // The JSON copy is attached only when PayJson produced a non-empty string.
        if (!StringUtil.isEmpty(payJson)) {
            payIntent.putExtra("extra_pay_json_data", payJson);
        }

        activity.sendBroadcast(payIntent);
    }

    /**
     * A cancel flag matters only when success is false; it then turns the result into code 10.
     */
    public void payBack(boolean success, boolean cancel, String msg) {
        ConsoleLogger.d(logTag, new Object[]{"payBack", success, cancel, msg});
        if (success) {
            reportSuccess();
        } else {
            reportFailure(cancel, msg);
        }
    }

    private void reportSuccess() {
        notifyPayCallback(MetaPayResult.CODE_PAY_SUCCESS, MetaPayResult.MSG_PAY_SUCCESS);
        PayAnalytics.trackPaySuccess(payType, orderId, price, voucher,
                MetaPayResult.CODE_PAY_SUCCESS, MetaPayResult.CODE_PAY_SUCCESS);
        // Cleared only on success, so any later report for this order reaches no callback and is
        // only tracked; failure paths keep the callback.
        payCallback = null;
    }

    /**
     * Cancel wins over any message: cancelled true with "x" gives 10 and "pay cancel"; not
     * cancelled with "" gives 8 and "pay fail"; not cancelled with "x" gives 8 and "x".
     */
    private void reportFailure(boolean cancelled, String errorMessage) {
        String message;
        int resultCode;
        if (StringUtil.isEmpty(errorMessage)) {
            message = MetaPayResult.MSG_PAY_FAIL;
        } else {
            message = errorMessage;
        }
        if (cancelled) {
            resultCode = MetaPayResult.CODE_PAY_CANCEL;
            message = MetaPayResult.MSG_PAY_CANCEL;
        } else {
            resultCode = MetaPayResult.CODE_PAY_FAIL;
        }

        notifyPayCallback(resultCode, message);
        PayAnalytics.trackPayResult(payType, orderId, price, voucher,
                MetaPayResult.CODE_PAY_SUCCESS, resultCode, message, MetaPayResult.CODE_PAY_SUCCESS);
    }

    private void notifyPayCallback(int resultCode, String message) {
        if (payCallback != null) {
            payCallback.onPayResult(resultCode, message);
        }
    }

    /**
     * Results from the finish broadcast never pass the cancel flag, so they map only to success
     * (0) or failure (8).
     */
    private void handlePayResult(String result) {
        PayResult payResult = PayResult.parse(result);
        if (payResult.success) {
            reportSuccess();
        } else {
            reportFailure(false, payResult.message);
        }
    }

    private void handleInit(Intent intent) {
        String name = IntentUtils.getStringExtra(intent, "extra_name", "");
        String code = IntentUtils.getStringExtra(intent, "extra_code", "");
        // Missing extras fall back to count "1", price "0" and type "0", which parse cleanly
        // below.
        String count = IntentUtils.getStringExtra(intent, "extra_count", "1");
        // Overwrites the price that pay stored, so analytics use the value sent back by the notify
        // broadcast.
        price = IntentUtils.getStringExtra(intent, "extra_price", "0");
        payType = IntentUtils.getStringExtra(intent, "extra_type", "0");
        voucher = IntentUtils.getStringExtra(intent, "extra_voucher", "");

        // A new callback for each notify broadcast, so its handled flag starts false for every
        // order.
        FillTimeoutCallback callback = new FillTimeoutCallback();
        try {
            if (callback.isHandled()) {
                handler.removeCallbacks(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTimeout();
                    }
                });
                handler.removeCallbacksAndMessages(null);
                callback.reset();
            }

            // A non-numeric count, price or type makes parseInt throw, as does a null callback,
            // and either case goes to the catch block below.
            payCallback.startPay(
                    name,
                    code,
                    Integer.parseInt(count),
                    Integer.parseInt(price),
                    Integer.parseInt(payType),
                    voucher,
                    callback);
            // Whichever of fill or timeout runs first sets handled and the other returns early; a
            // fill before the 5000 ms passes leaves this runnable to run later as a no-op.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onTimeout();
                }
            }, 5000);

        } catch (Exception e) {
            // Reports failure code 8 only if a callback is present; the timeout is not armed on
            // this path.
            ConsoleLogger.d(logTag, new Object[]{"onReceive err", e.getMessage()});
            if (payCallback != null) {
                payCallback.onPayResult(MetaPayResult.CODE_PAY_FAIL,
                        MetaPayResult.MSG_PAY_FAIL);
            }
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored; the filter only lets through the two actions
        // checked below.
        if (intent == null || intent.getAction() == null) return;

        String action = intent.getAction();
        if (action.equals(getInitAction())) {
            handleInit(intent);
        } else if (action.equals(getFinishAction())) {
            // A missing result extra becomes "{}", which goes to PayResult.parse like any other
            // result.
            String payResult = IntentUtils.getStringExtra(intent, "extra_pay_result", "{}");
            ConsoleLogger.i(new Object[]{LogTagUtils.create(""), payResult});
            handlePayResult(payResult);
        }

    }

    /**
     * Non-static, so onFill writes the controller's orderId and reads its callback and analytics
     * fields directly.
     */
    private class FillTimeoutCallback implements FillCallback {

        /**
         * Shared by onFill and onTimeout so that only the first of them acts, until reset clears
         * it.
         */
        private boolean handled;

        @Override
        public void onFill(Map<String, String> info) {
            ConsoleLogger.d(logTag, new Object[]{"call fill", info, handled});
            if (handled) return;
            handled = true;
            ConsoleLogger.d(logTag, new Object[]{"do fill", info});
            // The order id is read from key "o"; it is null when the map lacks that key.
            orderId = info.get("o");

            // Tracked before the empty check, so an empty map is also tracked, with null values.
            PayAnalytics.trackOrderFill(info.get("type"), orderId,
                    info.get("amount"), info.get("v"));
            // An empty map is reported as failure code 8, and reset lets a later fill or the
            // pending timeout act again.
            if (info.isEmpty()) {
                if (payCallback != null) {
                    payCallback.onPayResult(MetaPayResult.CODE_PAY_FAIL,
                            MetaPayResult.MSG_PAY_FAIL);
                }
                reset();
                return;
            }

            Context context = ContextHolder.getContext();
            if (context != null) {
                Intent intent = new Intent(AppInfo.getInstance().getPackageName()+"_META_PAY_FILL");
                // Copying into a HashMap gives putExtra a Serializable value whatever Map type
                // arrived.
                Map<String, String> extra = new HashMap<>();
                extra.putAll(info);
                intent.putExtra("extra_map", (HashMap) extra);
                context.sendBroadcast(intent);
            } else {
                if (payCallback != null) {
                    payCallback.onPayResult(MetaPayResult.CODE_PAY_FAIL,
                            MetaPayResult.MSG_PAY_FAIL);
                }
                reset();
            }
        }

        /**
         * Reports code 9 and tracks it only when a callback is set; the callback is kept, so a
         * later finish broadcast can still report a result for this order.
         */
        void onTimeout() {
            ConsoleLogger.d(logTag, new Object[]{"call timeout", handled});
            if (handled) return;

            handled = true;

            ConsoleLogger.d(logTag, new Object[]{"do timeout"});

            if (payCallback != null) {
                payCallback.onPayResult(MetaPayResult.CODE_PAY_TIMEOUT,
                        MetaPayResult.MSG_PAY_TIMEOUT);
                PayAnalytics.trackPayResult(payType, orderId, price, voucher,
                        MetaPayResult.CODE_PAY_SUCCESS, MetaPayResult.CODE_PAY_TIMEOUT,
                        MetaPayResult.MSG_PAY_TIMEOUT, MetaPayResult.CODE_PAY_SUCCESS);
            }
        }
        /**
         * Clears the flag so that the next fill or timeout call on this instance acts again
         * instead of returning early.
         */
        void reset() {
            ConsoleLogger.d(logTag, new Object[]{"reset"});
            handled = false;
        }

        boolean isHandled() {
            return handled;
        }
    }
}
