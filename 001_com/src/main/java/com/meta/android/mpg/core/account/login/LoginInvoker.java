package com.meta.android.mpg.core.account.login;

import android.app.Activity;

/**
 * Called after a successful login when the game does not run inside the Meta app.
 */
public interface LoginInvoker {

    void onLogin(Activity activity);
}
