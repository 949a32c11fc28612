/*
 * Rebuilds an AuthResp from the returned Bundle and passes it to the given ResultCallback;
 * requestCode is not used.
 */
package com.meta.android.mpg.mix.auth;

import android.os.Bundle;

import com.meta.android.mpg.mix.response.CommandHandler;
import com.meta.android.mpg.mix.response.ResultCallback;
import com.meta.sdk.open.model.AuthResp;

public class AuthResponseHandler implements CommandHandler {

    @Override
    public void handle(int requestCode, Bundle bundle, ResultCallback resultCallback) {
        final AuthResp authResp = new AuthResp();
        authResp.fromBundle(bundle);
        resultCallback.onResult(authResp);
    }

}
