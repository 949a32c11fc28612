package com.meta.android.mpg.mix.callback;

/**
 * Handed to the result of a download: prepare() makes the temp file's folder ready again.
 */
public interface DownloadInfo {
    void prepare();
}
