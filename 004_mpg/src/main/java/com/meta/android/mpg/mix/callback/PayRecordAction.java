package com.meta.android.mpg.mix.callback;

/**
 * Callback that receives an order id, a long amount and a long timestamp.
 */
public interface PayRecordAction {
    void accept(String orderId,long amount, long timestamp);
}
