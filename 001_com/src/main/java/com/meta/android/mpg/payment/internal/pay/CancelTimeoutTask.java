/*
 * Reports a timeout on the pay params the manager holds when this runnable runs.
 */
package com.meta.android.mpg.payment.internal.pay;

class CancelTimeoutTask implements Runnable {
    final PayClickListener listener;

    CancelTimeoutTask(PayClickListener pCLI) {
        listener = pCLI;
    }

    @Override
    public void run() {
        listener.manager.payParams.timeout();
    }
}
