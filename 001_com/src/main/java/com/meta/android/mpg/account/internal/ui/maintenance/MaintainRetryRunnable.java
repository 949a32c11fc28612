/*
 * Delayed task built by MaintainCallback. It restarts the cycle through refreshStatus rather than
 * checking status directly.
 */
package com.meta.android.mpg.account.internal.ui.maintenance;

class MaintainRetryRunnable implements Runnable {
    final MaintainCallback callback;

    MaintainRetryRunnable(MaintainCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.manager.refreshStatus();
    }
}
