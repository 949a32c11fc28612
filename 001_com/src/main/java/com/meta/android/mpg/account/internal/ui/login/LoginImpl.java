/*
 * Entry point for a login request. login checks initialization and the activity, remembers the
 * caller's LoginInvoker, and runs LoginLauncher's handler chain. On success it forwards the user
 * to the caller, schedules user-state work, shows the welcome overlay, may call the invoker and
 * reports success. On failure it forwards and reports the error. Account-change listeners are
 * registered through AccountChangeManager only when the host app is available.
 */
package com.meta.android.mpg.account.internal.ui.login;

import android.app.Activity;

import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.callback.LoginTokenCallback;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.core.account.login.LoginInvoker;
import com.meta.android.mpg.core.account.login.LoginService;
import com.meta.android.mpg.foundation.internal.Constants;
import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;
import com.meta.android.mpg.initialize.InitializerProvider;
import com.meta.android.mpg.analytics.UserEvents;

public final class LoginImpl implements LoginService {
    private static final String TAG = "gafsgg";
    private LoginInvoker loginInvoker;

    public static LoginImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void startLogin(Activity context) {
        // Returns early when the host app is available, so the stored invoker's onLogin runs only
        // outside it.
        if (MetaAppManager.getInstance().isMetaAppAvailable()) {
            return;
        }
        if (loginInvoker != null) {
            loginInvoker.onLogin(context);
        }
    }

    @Override
    public void login(final Activity activity, final LoginTokenCallback callback, LoginInvoker invoker) {

        // Each precondition failure reports through the callback, if one is given, and returns
        // before loginInvoker is replaced.
        if (!InitializerProvider.getInstance().isInitialized()) {
            if (callback != null) {
                callback.loginFail(Constants.CODE_INIT_FAIL, "initialization fail");
            }
            return;
        }

        if (activity == null) {
            if (callback != null) {
                callback.loginFail(Constants.CODE_ACTIVITY_NULL, "activity is null");
            }
            return;
        }

        // 记录当前调用者
        loginInvoker = invoker;

        LoginLauncher.getInstance().login(activity, new LoginTokenCallback() {
            @Override
            public void loginSuccess(String uid, String cpsid, String cpusername, String cpuiconurl) {
                if (callback != null) {
                    callback.loginSuccess(uid, cpsid, cpusername, cpuiconurl);
                }
                // The caller's callback has already run at this point, so it learns of success
                // before the overlay appears and before the invoker's onLogin.
                UserEvents.scheduleUserState();

                // 显示LoadingView
                LoadingView.getInstance().show(activity);

                // 登录成功后的操作
                startLogin(activity);
                // 登录上报
                UserEvents.reportLoginSuccess("2");
            }

            @Override
            public void loginFail(int error_code, String msg) {
                if (callback != null) {
                    callback.loginFail(error_code, msg);
                }
                // 登录失败上报
                UserEvents.reportLoginFail("2", error_code, msg);
            }
        });
    }

    @Override
    public void registerAccountChanged(AccountChangedListener accountChangedListener) {
        if (MetaAppManager.getInstance().isMetaAppAvailable()) {
            AccountChangeManager.getInstance().addListener(accountChangedListener);
        } else {
            Logger.info(TAG, "registerAccountChanged error not run in 233 client");
        }
    }

    @Override
    public void removeAccountListener(AccountChangedListener accountChangedListener) {
        // Removal is not gated on host availability; removing a listener that was never added
        // leaves the set unchanged.
        AccountChangeManager.getInstance().removeListener(accountChangedListener);
    }

    private static class InstanceHolder {
        public static final LoginImpl INSTANCE = new LoginImpl();
    }

}
