package com.meta.android.mpg.mix.callback;

/**
 * Callback that receives a pay outcome: success and canceled flags, a throwable, a duration in
 * milliseconds and a PayToken.
 */
public interface PayResultCallback {
    void accept(boolean success, boolean canceled, Throwable throwable, long durationMs, PayToken token);
}
