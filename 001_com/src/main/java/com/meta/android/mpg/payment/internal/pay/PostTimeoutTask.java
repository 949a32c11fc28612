package com.meta.android.mpg.payment.internal.pay;

/**
 * Fires the timeout of the attempt it was armed for (a later order has its own). It has no effect
 * if fill already ran.
 */
class PostTimeoutTask implements Runnable {
    final PayClickListener listener;
    final PayViewManager.PayParamsImpl payParams;

    PostTimeoutTask(PayClickListener pCLI) {
        listener = pCLI;
        payParams = pCLI.manager.payParams;
    }

    @Override
    public void run() {
        payParams.timeout();
    }
}
