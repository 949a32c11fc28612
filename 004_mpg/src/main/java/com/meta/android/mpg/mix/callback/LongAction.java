package com.meta.android.mpg.mix.callback;

/**
 * Single-method callback that receives one long value and returns nothing.
 */
public interface LongAction {
    void accept(long value);
}
