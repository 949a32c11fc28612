package com.meta.android.mpg.mix.callback;

/**
 * Single-method callback that takes no arguments and returns nothing.
 */
public interface VoidAction {
    void accept();
}
