package com.meta.android.mpg.mix.callback;

/**
 * Marker interface with no methods, used as the token type in PayResultCallback.
 */
public interface PayToken {
}
