/*
 * Handles the outcome of the init config load. On success it passes the context, the config, the
 * SDK's shared initialized flag and a callback to an InitContext, and runs that through a
 * ChainRunner. Any failure, including one the chain reports back, is tracked first. It then leads
 * to a retry dialog, an error-code dialog or an immediate failure report.
 */
package com.meta.android.mpg.mix.init;

import android.app.Activity;
import android.content.Context;

import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.mix.http.HttpStatusChecker;
import com.meta.android.mpg.mix.initflow.ChainRunner;
import com.meta.android.mpg.mix.initflow.InitContext;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.shared.data.model.DataCallback;
import com.meta.android.mpg.shared.data.model.InitConfig;

class ConfigCallback implements DataCallback<InitConfig> {
    final MetaSdkImpl sdk;
    final Context context;

    ConfigCallback(MetaSdkImpl sdk, Context context) {
        this.sdk = sdk;
        this.context = context;
    }

    @Override
    public void onSuccess(InitConfig config) {
        InitContext initContext = new InitContext(context, config, sdk.initialized, new InitCallback() {
            @Override
            public void onInitializeSuccess() {
                if (sdk.initCallback != null) {
                    sdk.initCallback.onInitializeSuccess();
                    // Cleared after the call, so success is reported at most once and MetaSdkImpl
                    // no longer sees a load as pending.
                    sdk.initCallback = null;
                }

            }

            @Override
            public void onInitializeFail(int code, String msg) {
                //会调用onFailure了
                onFailure(code, msg);
            }
        });

        new ChainRunner().run(initContext);
    }

    @Override
    public void onFailure(int code, String message) {
        InitTracker.trackInitFail(String.valueOf(code), message);
        Activity topActivity;
        if (context instanceof Activity) {
            topActivity = (Activity) context;
        } else {
            topActivity = AppContext.getTopActivity();
        }


        // With no network a retry dialog is shown and initCallback is kept. With network,
        // retryable codes show a code dialog that reports failure on dismissal, and other codes
        // fail at once.
        if (!NetworkUtil.isNetworkAvailable()) {
            sdk.showErrorDialog(topActivity);
        } else {
            if (HttpStatusChecker.isRetryable(code)) {
                sdk.handleError(topActivity, code, message);
            } else {
                sdk.releaseResources();
                sdk.notifyInitFail(code, message);
            }
        }
    }
}
