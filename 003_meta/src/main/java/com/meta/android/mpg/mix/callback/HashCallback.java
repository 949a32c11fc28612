package com.meta.android.mpg.mix.callback;

/**
 * Gets the hash of the downloaded file and the expected one, before they are compared.
 */
public interface HashCallback {
    void onHash(String fileHash, String expectedHash);
}
