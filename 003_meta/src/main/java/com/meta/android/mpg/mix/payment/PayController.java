/*
 * Starts payments. pay passes each request, with its cpOrderId and callback, to a debouncer.
 * executePayment then refuses the request while another is in progress or a field is missing,
 * records the start, and passes an InternalPayInfo to a lazily built handler. The handler is
 * picked once by SdkLocator's isInMetaApp check and wrapped in GuardedPayDelegate.
 * PayRequestListener shares the paying flag and clears it, together with the pending timer, when a
 * result arrives.
 */
package com.meta.android.mpg.mix.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.order3.InternalPayInfo;
import com.meta.android.mpg.mix.util3.Debouncer;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.common.util.StringUtils;
import com.meta.android.mpg.payment.callback.PayResultCallback;
import com.meta.android.mpg.payment.model.PayInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class PayController {
    private static volatile PayController instance;

    private PayHandler payHandler;
    private final Debouncer clickGuard = new Debouncer(300L);

    final AtomicBoolean paying = new AtomicBoolean(false);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PayController() {}

    public static PayController getInstance() {
        if (instance == null) {
            instance = new PayController();
        }
        return instance;
    }

    private static PayHandler createPayHandler() {
        return SdkLocator.getInstance().isInMetaApp() ? GuardedPayDelegate.wrap(new InMetaAppPayHandler())
                : GuardedPayDelegate.wrap(new ExternalPayHandler());
    }

    /**
     * Returns the name of the first missing field, checked in the order productCode, cpOrderId,
     * price, productName, or an empty string when all are present. For example, price 0 with an
     * empty productName reports "price".
     */
    private String checkParams(PayInfo payParams) {
        if (TextUtils.isEmpty(payParams.getProductCode())) {
            return "productCode";
        }
        if (TextUtils.isEmpty(payParams.getCpOrderId())) {
            return "cpOrderId";
        }
        if (payParams.getPrice() <= 0) {
            return "price";
        }
        if (TextUtils.isEmpty(payParams.getProductName())) {
            return "productName";
        }
        return "";
    }

    private void executePayment(Activity activity, PayInfo payParams, PayResultCallback callback) {
        LogUtils.i("executePayment reason:" + payParams.getCpOrderId());

        // A second order while one is in flight gets code 12 without validation or tracking.
        if (paying.get()) {
            callback.onPayResult(12, "Another order is being paid.");
            return;
        }

        String checkEmpty;
        if (!TextUtils.isEmpty(checkEmpty = checkParams(payParams))) {
            callback.onPayResult(8, checkEmpty + " is empty");
            return;
        }

        EventTracker.trackPayStart(payParams.getCpOrderId(), payParams.getPrice());

        InternalPayInfo payRequest;

        // Built on first use and reused afterwards, so the isInMetaApp check runs once per
        // controller.
        if (payHandler == null) {
            payHandler = createPayHandler();
        }
        payRequest = new InternalPayInfo(payParams);

        // The flag is set and the reset timer posted before the handler is called. A handler that
        // answers synchronously through the listener therefore clears both at once.
        paying.set(true);
        scheduleReset();
        payHandler.pay(activity, payRequest, new PayRequestListener(this, payRequest, callback));
    }

    // Releases the paying flag after two seconds in case no result arrives.
    private void scheduleReset() {
        mainHandler.postDelayed(() -> {
            if (paying.get()) {
                paying.set(false);
            }
        }, 2000);
    }

    /**
     * Removes every pending message on the main handler, which includes the reset timer.
     */
    final void clearCallbacks() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void pay(Activity activity, PayInfo payParams, PayResultCallback callback) {
        LogUtils.i("pay:" + payParams.getCpOrderId());
        clickGuard.debounce(
                () -> executePayment(activity, payParams, callback),
                (currentCallback, msg) -> LogUtils.i("multiple click msg：" + msg),
                payParams.getCpOrderId(),
                callback
        );
    }

    /**
     * Does nothing until a payment has created the handler, and a null msg becomes an empty
     * string.
     */
    public void onPayBack(boolean success, boolean fromPayCenter, String msg) {
        if (payHandler != null) {
            payHandler.onPayBack(success, fromPayCenter, StringUtils.nullToEmpty(msg));
        }
    }
}
