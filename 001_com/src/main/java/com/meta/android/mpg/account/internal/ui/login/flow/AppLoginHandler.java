/*
 * Runs a login through MetaAppLoginInvoker and, on success, hands the same callback to the next
 * handler in the chain; a failure goes straight to the caller's callback and stops the chain. It
 * extends AutoLoginHandler but replaces its startLogin, so the stored-session check and the
 * fallback to the login UI are skipped here.
 */
package com.meta.android.mpg.account.internal.ui.login.flow;

import android.app.Activity;

import com.meta.android.mpg.account.callback.LoginCallback;
import com.meta.android.mpg.account.callback.LoginTokenCallback;
import com.meta.android.mpg.account.internal.ui.login.MetaAppLoginInvoker;
import com.meta.android.mpg.analytics.UserEvents;
import com.meta.android.sdk.analytics.mix.util.Logger;

/**
 * des:应用登录
 */
public class AppLoginHandler extends AutoLoginHandler {

    private static final String LOG_TAG = "gafsgg";

    public AppLoginHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void startLogin(final LoginTokenCallback loginCallback) {
        Logger.d(LOG_TAG, "callLogin", activity);
        // Reports the attempt with the code "2", where AutoLoginHandler reports "1" for its
        // stored-session path.
        UserEvents.reportLogin("2", "", "");

        // The user fields passed to onLoginResult are not read here; success only advances the
        // chain.
        MetaAppLoginInvoker.invoke(activity, new LoginCallback() {
            @Override
            public void onLoginResult(boolean isFirstLogin, String uid, String sessionId,
                                     String userName, String userIcon) {
                Logger.d(LOG_TAG, "auto login success - loginsuccess");
                // success, direct call forward
                forward(loginCallback);
            }

            @Override
            public void onLoginFail(int code, String msg) {
                Logger.d(LOG_TAG, "auto login fail - loginFail");
                // A null callback is allowed, and the failure is then only logged.
                if (loginCallback != null) {
                    loginCallback.loginFail(code, msg);
                }
            }
        });
    }
}
