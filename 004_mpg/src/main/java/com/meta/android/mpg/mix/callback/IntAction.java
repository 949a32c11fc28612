/*
 * Single-method callback that receives one int value and returns nothing.
 */
package com.meta.android.mpg.mix.callback;

public interface IntAction {
    void accept(int value);
}
