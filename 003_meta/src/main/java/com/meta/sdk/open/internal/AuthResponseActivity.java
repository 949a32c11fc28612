package com.meta.sdk.open.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meta.android.mpg.mix.auth.AuthManager;
import com.meta.android.mpg.mix.response.AuthCallbackHolder;
import com.meta.android.mpg.mix.response.ResponseHandler;
import com.meta.android.mpg.mix.response.ResultCallback;
import com.meta.sdk.open.model.AuthResp;
import com.meta.sdk.open.model.BaseResp;

/**
 * Started by the platform app with its answer to an authorization request. The answer is checked
 * and handed to the game's listener; the activity shows nothing and closes at once.
 */
public class AuthResponseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        ResponseHandler.getInstance().handle(intent, new ResultCallback() {
            @Override
            public void onResult(BaseResp response) {
                if (response instanceof AuthResp) {
                    AuthCallbackHolder.getInstance().deliverResult((AuthResp) response);
                }
            }

            @Override
            public void onError(int errCode, String errStr) {
                AuthCallbackHolder.getInstance().deliverResult(AuthManager.getInstance().buildFail(errCode, errStr));
            }
        });
        finish();
    }
}
