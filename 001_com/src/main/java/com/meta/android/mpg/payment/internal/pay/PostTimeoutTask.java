package com.meta.android.mpg.payment.internal.pay;

/**
 * Fires the attempt timeout. It has no effect if fill already ran.
 */
class PostTimeoutTask implements Runnable {
    final PayClickListener listener;

    PostTimeoutTask(PayClickListener pCLI) {
        listener = pCLI;
    }

    @Override
    public void run() {
        listener.manager.payParams.timeout();
    }
}
