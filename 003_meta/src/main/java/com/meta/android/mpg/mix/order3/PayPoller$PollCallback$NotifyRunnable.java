/*
 * Runnable posted by PayPoller$PollCallback after a failed state query; it ends polling by
 * notifying the poller's listener, if one is set.
 */
package com.meta.android.mpg.mix.order3;

class PayPoller$PollCallback$NotifyRunnable implements Runnable {
    final PayPoller$PollCallback callback;

    PayPoller$PollCallback$NotifyRunnable(PayPoller$PollCallback callback) {
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (callback.poll.listener != null) {
            callback.poll.listener.onPollFinished();
        }
    }
}
