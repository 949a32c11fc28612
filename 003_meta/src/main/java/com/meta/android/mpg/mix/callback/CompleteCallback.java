package com.meta.android.mpg.mix.callback;

/**
 * Result of one download run: success, interrupted, the error (a PauseInterceptException for a
 * pause) and its code.
 */
public interface CompleteCallback {
    void onResult(boolean success, boolean interrupted, Throwable error, long errorCode, DownloadInfo info);
}
