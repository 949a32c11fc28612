package com.meta.android.mpg.mix.limit;

import com.meta.android.mpg.mix.login.LoginManager;
import com.meta.android.mpg.mix.account.AccountManager;

public class LoginManagerProvider {
    /**
     * Returns the LoginManager singleton typed as AccountManager.LoginService, so callers depend only on that
     * interface.
     */
    public static AccountManager.LoginService getAccountManager() {
        return LoginManager.getInstance();
    }
}
