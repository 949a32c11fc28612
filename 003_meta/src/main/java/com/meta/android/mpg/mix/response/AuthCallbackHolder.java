/*
 * Holds one pending auth callback in a single shared instance created by the nested Holder class.
 */
package com.meta.android.mpg.mix.response;

import com.meta.android.mpg.mix.auth.AuthCallback;
import com.meta.sdk.open.model.AuthResp;

public class AuthCallbackHolder {

    public static AuthCallbackHolder getInstance() {
        return AuthCallbackHolder.Holder.getInstance();
    }

    public AuthCallback callback;

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback is cleared after each delivery, so a later result is dropped unless setCallback
     * is called again.
     */
    public void deliverResult(AuthResp authResp) {
        if (callback != null) {
            callback.onAuthResult(authResp);
        }
        callback = null;
    }

    public static abstract class Holder {

        public static final AuthCallbackHolder INSTANCE = new AuthCallbackHolder();

        public static AuthCallbackHolder getInstance() {
            return INSTANCE;
        }
    }
}
