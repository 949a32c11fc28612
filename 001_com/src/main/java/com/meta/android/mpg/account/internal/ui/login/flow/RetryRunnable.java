/*
 * Delayed task from UpgradeListener that re-enters the login chain by passing the saved callback
 * to the saved checker's forward.
 */
package com.meta.android.mpg.account.internal.ui.login.flow;

class RetryRunnable implements Runnable {
    final UpgradeListener listener;

    RetryRunnable(UpgradeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.checker.forward(listener.callback);
    }
}
