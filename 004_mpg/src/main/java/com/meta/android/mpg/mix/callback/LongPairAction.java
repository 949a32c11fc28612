package com.meta.android.mpg.mix.callback;

/**
 * Single-method callback that receives two long values in one call.
 */
public interface LongPairAction {
    void accept(long value0, long value1);
}
