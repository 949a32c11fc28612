package com.meta.android.mpg.mix.callback;

/**
 * Download progress on a 0 to total scale (the downloader uses total 100000).
 */
public interface ProgressCallback {
    void update(long total, long progress);
}
