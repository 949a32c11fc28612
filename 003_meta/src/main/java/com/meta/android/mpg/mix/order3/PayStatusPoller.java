/*
 * Polls an order's paid status after a payment, then refreshes the LeCoin balance and reports
 * onPollFinished. start loads the interval config, and scheduleNextPoll waits once. pollRunnable
 * then increments retryCount and queries; an unpaid reply queries again every second until
 * retryCount reaches 5. A failed query finishes after 800 ms without refreshing the balance. The
 * order id, retry count and callback live on the instance, and retryCount is never reset, so one
 * instance tracks one poll run.
 */
package com.meta.android.mpg.mix.order3;

import com.meta.android.mpg.mix.coin.CoinPurchaseManager;
import com.meta.android.mpg.mix.order2.OrderIntervals;
import com.meta.android.mpg.mix.lecoin.LeCoinPrice;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.List;

public class PayStatusPoller {

    private PaymentService repository = new PaymentService();

    private CoinPurchaseManager coinManager = new CoinPurchaseManager();

    private String orderId;

    int retryCount = 0;

    PollCallback callback;

    private List<Integer> intervals;

    /**
     * Refreshes the le coin balance first. onPollFinished runs when the coin manager reports
     * onPurchased with the balance reply.
     */
    final void notifySuccess() {
        coinManager.startBalanceCheck(new CoinPurchaseManager.PurchaseCallback() {

            @Override
            public void onPurchased(LeCoinPrice coinOrder) {
                if (callback != null) {
                    callback.onPollFinished();
                }
            }
        });

    }

    private void queryStatus() {
        repository.queryPayStatus(orderId, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isPaid) {
                // A null reply counts as unpaid. The first query runs with retryCount 1, so at
                // most five queries are made. Giving up still goes through notifySuccess, which
                // means the balance is refreshed either way.
                if (isPaid == null || !isPaid) {
                    // Stop polling after five retries
                    if (retryCount >= 5) {
                        notifySuccess();
                    } else {
                        ThreadUtil.getHandler().postDelayed(pollRunnable, 1000);
                    }
                } else {
                    notifySuccess();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // A failed query ends polling at once, with no further query and no balance
                // refresh; the callback still receives onPollFinished.
                LogUtils.w("queryRechargeStatus failed,code:%d,message:%s", errorCode, errorMessage);
                ThreadUtil.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPollFinished();
                        }
                    }
                }, 800);

            }
        });
    }

    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            retryCount++;
            queryStatus();
        }
    };

    public void start(String orderToken, PollCallback callback) {
        this.callback = callback;
        this.orderId = orderToken;
        // A config failure still schedules the poll, with a one-second delay because intervals
        // stays null.
        repository.queryMemberConfigs(new DataCallback<OrderIntervals>() {
            @Override
            public void onSuccess(OrderIntervals data) {
                intervals = data.intervals;
                scheduleNextPoll();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                scheduleNextPoll();
            }
        });
    }

    /**
     * The configured intervals set only this first delay, because later polls are reposted from
     * queryStatus with a fixed 1000 ms. Example: intervals [3, 5] with retryCount 0 gives 3000 ms;
     * a missing or empty list gives 1000 ms.
     */
    private void scheduleNextPoll() {
        int maxRetries = (intervals == null) ? 0 : intervals.size();
        long delayMillis;
        // Configured intervals are in seconds; fall back to one second when none is left
        if (retryCount < maxRetries && intervals != null) {
            delayMillis = intervals.get(retryCount) * 1000;
        } else {
            delayMillis = 1000;
        }
        ThreadUtil.getHandler().postDelayed(pollRunnable, delayMillis);
    }

    public interface PollCallback {
        void onPollFinished();
    }
}
