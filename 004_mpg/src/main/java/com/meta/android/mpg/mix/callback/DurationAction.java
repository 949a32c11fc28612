/*
 * Single-method callback that receives one long duration in milliseconds.
 */
package com.meta.android.mpg.mix.callback;

public interface DurationAction {
    void accept(long durationMs);
}
