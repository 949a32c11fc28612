/*
 * Login contract: login takes the activity, the game's token callback and an invoker for what
 * follows a successful login, and account-change listeners can be added and removed.
 */
package com.meta.android.mpg.core.account.login;

import android.app.Activity;

import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.callback.LoginTokenCallback;

/**
 * 登录服务
 */
public interface LoginService {

    void login(Activity activity, LoginTokenCallback callback, LoginInvoker invoker);

    void registerAccountChanged(AccountChangedListener accountChangedListener);

    void removeAccountListener(AccountChangedListener accountChangedListener);
}
