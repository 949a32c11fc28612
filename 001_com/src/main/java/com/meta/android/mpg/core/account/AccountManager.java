/*
 * Gives one shared entry point for account features. Login and account-change listener calls go to
 * a LoginService that is fetched once, when the instance is built. The static maintenance and
 * real-name accessors return their own singletons and never touch that instance.
 */
package com.meta.android.mpg.core.account;

import android.app.Activity;

import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.callback.LoginTokenCallback;
import com.meta.android.mpg.account.internal.ui.login.LoginImpl;
import com.meta.android.mpg.account.internal.ui.maintenance.MaintenanceBridge;
import com.meta.android.mpg.account.internal.ui.realname.RealNameServiceImpl;
import com.meta.android.mpg.core.account.login.LoginInvoker;
import com.meta.android.mpg.core.account.login.LoginService;
import com.meta.android.mpg.core.internal.maintenance.MaintenanceController;
import com.meta.android.mpg.sdk.core.api.RealNameService;

/**
 * 账号相关功能入口：登录、账号变化监听、维护状态与实名认证。
 */
public final class AccountManager {

    /**
     * The JVM runs this holder's class initialisation, and so creates INSTANCE, only on the first
     * getInstance call, and does it thread-safely.
     */
    private static class InstanceHolder {
        private static final AccountManager INSTANCE = new AccountManager();
    }

    public static AccountManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Captured during construction, so later calls reuse this reference.
     */
    private final LoginService loginService = LoginImpl.getInstance();

    private AccountManager() {
    }

    /**
     * Forwards all three arguments unchanged and does no null checks here.
     */
    public void login(Activity activity, LoginTokenCallback callback, LoginInvoker invoker) {
        loginService.login(activity, callback, invoker);
    }

    public void addAccountChangedListener(AccountChangedListener listener) {
        loginService.registerAccountChanged(listener);
    }

    public void removeAccountChangedListener(AccountChangedListener listener) {
        loginService.removeAccountListener(listener);
    }

    /**
     * Static, so callers need not obtain the singleton first.
     */
    public static MaintenanceController getMaintenance() {
        return MaintenanceBridge.getInstance();
    }

    public static RealNameService getRealName() {
        return RealNameServiceImpl.getInstance();
    }
}
