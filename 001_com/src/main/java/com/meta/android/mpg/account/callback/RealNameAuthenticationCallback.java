/*
 * Receives the RealNameResult once a real-name authentication check finishes.
 */
package com.meta.android.mpg.account.callback;

import com.meta.android.mpg.account.model.RealNameResult;

public interface RealNameAuthenticationCallback {

    void realNameAuthenticationResult(RealNameResult result);
}
