package com.meta.android.mpg.mix.callback;

/**
 * Bytes downloaded in the last full second.
 */
public interface SpeedCallback {
    void onSpeed(long speed);
}
