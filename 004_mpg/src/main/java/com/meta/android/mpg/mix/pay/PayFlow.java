/*
 * Runs one QR-code payment for an activity. startPay asks PaymentManager to create an order, and
 * each result is posted through ThreadUtil.post before it is handled. A prepared order makes
 * handleOrder show the scan-code dialog, report the order code and start PayStatusPoller. The
 * poller, a user cancel or a PaymentManager result then ends the flow. finishSuccess and
 * finishFailure share the finished flag, so each startPay yields at most one onPaySuccess or
 * onPayFailure, and both stop polling and dismiss the dialog.
 */
package com.meta.android.mpg.mix.pay;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.text.TextUtils;

import com.meta.android.mpg.mix.util3.MoneyFormatter;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.mix.model.PayInfo;
import com.meta.android.mpg.mix.payscan.PayScanCodeDialogFragment;
import com.meta.android.mpg.mix.paychannel.PayStatusPoller;
import com.meta.android.mpg.mix.paychannel.PaymentManager;
import com.meta.android.mpg.payment.internal.pay.PayChannels;
import com.meta.android.mpg.shared.data.model.MemberParam;

import java.lang.ref.WeakReference;

class PayFlow {

    interface PayCallback {
        void onOrderCreated(String orderCode);

        void onPaySuccess(String orderCode, int amount);

        void onPayFailure(int errorType, String msg);
    }

    /**
     * Weak, so a pending order or poll does not keep the activity alive; every use must handle
     * null.
     */
    private final WeakReference<Activity> activityRef;
    private final PayStatusPoller pollTimer = new PayStatusPoller();
    private String orderCode;
    private PayCallback callback;
    /**
     * Set by the first finish call and checked by every entry point, which turns late results from
     * the poller, the dialog or PaymentManager into no-ops.
     */
    private boolean finished;

    PayFlow(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Resets per-payment state first so the same PayFlow can run another payment after an earlier
     * one finished. The callback is stored before the activity check so even that early failure
     * reaches it.
     */
    void startPay(final MemberParam param, PayCallback payCallback) {
        this.callback = payCallback;
        finished = false;
        orderCode = null;

        Activity activity = activityRef.get();
        if (!isActivityAlive(activity)) {
            finishFailure(1099, "current activity is null");
            return;
        }

        PaymentManager.getInstance().createSelfOrder(param, new PaymentManager.OrderCallback() {
            @Override
            public void onPrepared(final int payType, final PayInfo orderInfo, final int amount) {
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        handleOrder(payType, orderInfo, amount, param);
                    }
                });
            }

            @Override
            public void onOrderCreated(final String orderCode, final int amount) {
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        finishSuccess(orderCode, amount);
                    }
                });
            }

            @Override
            public void onError(final int code, final String message) {
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        finishFailure(code, message);
                    }
                });
            }
        });
    }

    final void handleOrder(int payType, PayInfo orderInfo, final int amount, MemberParam param) {
        // A result posted before an earlier success or error was handled arrives after finished is
        // set and is dropped.
        if (finished) {
            return;
        }
        if (orderInfo == null) {
            finishFailure(1099, "pay info is null");
            return;
        }
        // Stored before the activity check so cancelPayment can cancel the created order when the
        // activity is gone.
        orderCode = orderInfo.orderCode;
        Activity activity = activityRef.get();
        if (!isActivityAlive(activity)) {
            cancelPayment();
            finishFailure(1099, "current activity is null");
            return;
        }

        PayScanCodeDialogFragment.newInstance(activity.getFragmentManager(), payType, formatAmount(amount, param), orderInfo.qrCodeUrl,
                new PayScanCodeDialogFragment.PayResultCallback() {
                    @Override
                    public void onPayCancelled() {
                        PayFlow.this.onCancel();
                    }
                });

        // The order code is reported only after the dialog is requested and before polling begins.
        if (callback != null) {
            callback.onOrderCreated(orderCode);
        }

        pollTimer.start(orderCode, new PayStatusPoller.PollListener() {
            @Override
            public void onSuccess() {
                // Reports the amount from onPrepared, not the param.price fallback shown in the
                // dialog.
                finishSuccess(orderCode, amount);
            }

            @Override
            public void onTimeout() {
                // A poll timeout fails with error type 9 and the text from PayChannels.expiredTip.
                finishFailure(9, PayChannels.expiredTip());
            }
        });
    }

    private String formatAmount(int amount, MemberParam param) {
        // A non-positive amount is displayed as param.price instead: amount 0 with price 600
        // formats 600. The amount passed to callbacks is unchanged.
        if (amount <= 0) {
            amount = param.price;
        }
        return MoneyFormatter.formatYuanWithSymbol(amount);
    }

    private void finishSuccess(String orderCode, int amount) {
        if (finished) {
            return;
        }
        finished = true;
        pollTimer.stop();
        dismissDialog();
        if (callback != null) {
            callback.onPaySuccess(orderCode, amount);
        }
    }

    private void finishFailure(int errorType, String msg) {
        if (finished) {
            return;
        }
        finished = true;
        pollTimer.stop();
        dismissDialog();
        if (callback != null) {
            callback.onPayFailure(errorType, msg);
        }
    }

    /**
     * Called when the user cancels the dialog; asks PaymentManager to cancel the order, then fails
     * with type 10.
     */
    private void onCancel() {
        if (finished) {
            return;
        }
        cancelPayment();
        finishFailure(10, "pay cancel");
    }

    private void cancelPayment() {
        pollTimer.stop();
        // Skips cancelOrder while no order code is known, as before onPrepared; polling is stopped
        // either way.
        if (!TextUtils.isEmpty(orderCode)) {
            PaymentManager.getInstance().cancelOrder(orderCode, null);
        }
    }

    private void dismissDialog() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // Finds the dialog by this tag. If no activity exists, or the fragment with that tag is
        // not a PayScanCodeDialogFragment, nothing is dismissed.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("PayScanCodeDialogFragment");
        if (fragment instanceof PayScanCodeDialogFragment) {
            ((PayScanCodeDialogFragment) fragment).dismiss();
        }
    }

    private boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17, so older versions rely on isFinishing alone.
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return false;
        }
        return true;
    }
}
