/*
 * Polls an order's state on the main-thread handler, starting 1 s after start and repeating
 * through PayPoller$PollCallback. It stops when the order is shipped, after five queries, or after
 * one failed query, and then calls the listener once.
 */
package com.meta.android.mpg.mix.order3;

import com.meta.android.mpg.mix.util3.ThreadUtil;

public class PayPoller {
    private PaymentService service = new PaymentService();
    PollListener listener;
    private String orderCode;
    int pollCount = 0;

    /**
     * Shared with PollCallback so that every round runs the same increment-then-query step.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollCount++;
            queryOrderState();
        }
    };

    private void queryOrderState() {
        service.queryOrderState(orderCode, new PayPoller$PollCallback(PayPoller.this));
    }

    public void start(String orderCode, PollListener pollListener) {
        listener = pollListener;
        this.orderCode = orderCode;
        ThreadUtil.getMainHandler().postDelayed(pollRunnable, 1000); // 1s后启动轮询
    }

    public interface PollListener {
        void onPollFinished();
    }
}
