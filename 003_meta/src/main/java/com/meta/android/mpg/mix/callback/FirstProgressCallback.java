package com.meta.android.mpg.mix.callback;

/**
 * Called once, when the first progress after the start is seen, with the ms it took.
 */
public interface FirstProgressCallback {
    void onFirstProgress(long cost);
}
