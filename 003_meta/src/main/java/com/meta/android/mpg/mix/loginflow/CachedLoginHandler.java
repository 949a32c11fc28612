/*
 * Logs in from the account already held by AccountManager and falls back to the login panel. When
 * a user is logged in, start tags the request with login type "1" and runs the inherited status
 * check with the stored uuid, session id and token. Otherwise it goes straight to the failure
 * path. Every failure opens the panel, whose result either repeats the cached check or ends the
 * step directly.
 */
package com.meta.android.mpg.mix.loginflow;

import android.text.TextUtils;

import com.meta.android.mpg.account.internal.feature.login.LoginPanelManager;
import com.meta.android.mpg.account.internal.feature.login.LoginResultHandler;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ThreadUtil;

/**
 * 缓存账号登录处理器（自动登录 / 登录面板）
 */
public class CachedLoginHandler extends BaseLoginHandler {

    private static final String TAG3 = "fsasGG";

    @Override
    public void start(LoginRequest loginRequest, LoginResultCallback callback) {
        LogUtils.d(TAG3, "callLogin", loginRequest.activity);
        if (AccountManager.getInstance().isLoggedIn()) {
            EventReporter.reportLoginEntry("1", "", "");

            loginRequest.putParam("login_type", "1");
            loginWithCachedAccount(loginRequest, callback);
        } else {
            EventReporter.reportLoginEntry("3", "", "");

            onLoginFailed(loginRequest, callback, -1, "未登录");
        }
    }

    private void loginWithCachedAccount(LoginRequest loginRequest, LoginResultCallback callback) {
        AccountManager accountManager = AccountManager.getInstance();
        // The token goes in the position that checkAccountStatus names nickName.
        checkAccountStatus(loginRequest, callback, accountManager.getUuid(), accountManager.getSessionId(), accountManager.getToken());
    }

    @Override
    public void onLoginFailed(final LoginRequest loginRequest, final LoginResultCallback callback, int code, String detailMsg) {
        LoginResultHandler loginCallback = new LoginResultHandler() {
            @Override
            public void onResult(String loginType, int code, String msg) {
                // For any type but "4", the cached check runs again with AccountManager's current
                // values and the returned type recorded. A failing re-check reopens the panel. For
                // "4" the panel's code decides: 200 advances the chain, and anything else goes
                // through the shared code handling.
                if (!TextUtils.equals(loginType, "4")) {
                    loginWithCachedAccount(loginRequest.putParam("login_type", loginType), callback);
                } else {
                    if (code == 200) {
                        continueLogin(loginRequest, callback);
                    } else {
                        onCheckFailed(code, msg, loginRequest, callback);
                    }
                }
            }
        };
        openLoginPanel(loginRequest, loginCallback);
    }

    protected void openLoginPanel(final LoginRequest loginRequest, final LoginResultHandler callback) {
        // Posted to the main handler with a 300 ms delay, so this method returns before the panel
        // appears.
        ThreadUtil.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginPanelManager.getInstance().showLoginPanel(loginRequest.activity, loginRequest.autoLogin, callback);
            }
        }, 300);
    }
}
