/*
 * Tries a silent login. If a session is already stored, it asks the server for the user's info,
 * saves the reply to UserInfoStore and forwards to the next handler. A missing session, a rejected
 * reply or a failed request falls back to a LoginUiHandler. That handler receives this handler's
 * nextHandler, so the chain continues after the UI login.
 */
package com.meta.android.mpg.account.internal.ui.login.flow;

import android.app.Activity;

import com.meta.android.mpg.account.callback.LoginTokenCallback;
import com.meta.android.mpg.account.internal.ui.login.LoginApi;
import com.meta.android.mpg.core.account.user.UserInfoStore;
import com.meta.android.mpg.foundation.net.ResultCallback;
import com.meta.android.mpg.analytics.UserEvents;
import com.meta.android.sdk.analytics.mix.util.Logger;

import java.util.Map;

/**
 * des:静默登录
 */
public class AutoLoginHandler extends LoginHandler {

    private static final String LOG_TAG = "fa";

    public AutoLoginHandler(Activity activity) {
        super(activity);
    }
    /**
     * Posting to the main-looper Handler means the UI handler is built and started on the main
     * thread, whichever thread the server callback arrives on. The new handler inherits
     * nextHandler, so the remaining steps run after the UI login instead of after this one.
     */
    protected void launchLoginUi(final LoginTokenCallback loginCallback) {
        Logger.d(LOG_TAG, "auto login failed, call login UI");
        handler.post(new Runnable() {
            @Override public void run() {
                LoginUiHandler loginHandler = new LoginUiHandler(activity);
                loginHandler.setNextHandler(nextHandler);
                loginHandler.startLogin(loginCallback);
            }
        });
    }
    @Override
    public void startLogin(final LoginTokenCallback loginCallback) {
        Logger.d(LOG_TAG, "callLogin", activity);
        if (UserInfoStore.getInstance().isLoggedIn()) {
            UserEvents.reportLogin("1", "", "");
            LoginApi.getUserInfo(new ResultCallback<Map>() {
                @Override
                public void onSuccess(Map response) {
                    // Only a reply whose returnType equals "SUCCESS" counts. A null map, a missing
                    // key or any other value falls through to the login UI.
                    if (response != null && "SUCCESS"
                            .equals(response.get("returnType"))) {
                        Logger.d(LOG_TAG, "autoLogin success");
                        saveUser(response);
                        forward(loginCallback);
                    } else {
                        Logger.d(LOG_TAG, "autoLogin fail", response);
                        launchLoginUi(loginCallback);
                    }
                }

                @Override
                public void onFailure(String errCode) {
                    Logger.d(LOG_TAG, "autoLogin fail", errCode);
                    launchLoginUi(loginCallback);
                }
            });
        } else {
            launchLoginUi(loginCallback);
        }
    }

    /**
     * Copies four fields from the reply into UserInfoStore. Each value is cast to String, so a
     * non-String value throws ClassCastException, while a missing key stores null.
     */
    private void saveUser(Map response) {
        String uuid = (String) response.get("uuid");
        String sessionId = (String) response.get("sessionId");
        String userName = (String) response.get("userName");
        String userIcon = (String) response.get("userIcon");

        UserInfoStore.getInstance().setUserInfo(uuid, sessionId, userName, userIcon);
    }

}
