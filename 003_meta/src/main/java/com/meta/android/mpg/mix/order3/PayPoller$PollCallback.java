/*
 * Receives each order-state result for a PayPoller and decides whether to stop or schedule the
 * next query.
 */
package com.meta.android.mpg.mix.order3;

import com.meta.android.mpg.mix.order2.OrderStatus;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.shared.data.model.DataCallback;

class PayPoller$PollCallback implements DataCallback<OrderStatus> {
    final PayPoller poll;

    PayPoller$PollCallback(PayPoller poll) {
        this.poll = poll;
    }

    @Override // com.meta.android.mpg.shared.data.model.ResultCallback
    public void onSuccess(OrderStatus status) {
        // A null status counts as not shipped.
        boolean isShipped = status != null && status.shipped;
        // 已发货或已轮询5次则结束轮询
        boolean completed = isShipped || poll.pollCount >= 5;
        // pollCount is incremented before each query, so for an order that is never shipped the
        // fifth result (pollCount 5) ends polling, and at most five queries are sent.
        if (completed) {
            if (poll.listener != null) {
                poll.listener.onPollFinished();
            }
        } else {
            // Reposts the poller's own runnable, which increments pollCount and queries again
            // after 1000 ms.
            ThreadUtil.getMainHandler().postDelayed(poll.pollRunnable, 1000);
        }
    }

    @Override // com.meta.android.mpg.shared.data.model.ResultCallback
    public void onFailure(int code, String message) {
        LogUtils.w("queryRechargeStatus failed,code:%d,message:%s", code, message);
        // One failed query ends polling: no retry is scheduled, only the listener notification
        // after 800 ms.
        ThreadUtil.getMainHandler().postDelayed(new PayPoller$PollCallback$NotifyRunnable(this), 800);
    }
}
