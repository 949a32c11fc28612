package com.meta.android.mpg.mix.callback;

/**
 * Called on each interrupt of a download with the running count of interrupts.
 */
public interface PauseCallback {
    void onInterrupt(int count);
}
