package com.meta.android.mpg.mix.callback;

/**
 * Single-method callback that receives two strings in one call.
 */
public interface StringPairAction {
    void accept(String first, String second);
}
