package com.meta.android.mpg.mix.account;

import android.app.Activity;

import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.mix.login.LoginCallback;

/**
 * Login entry points and account listeners. The overloads differ only in which options the caller
 * supplies; listeners added here are removed through removeAccountListener.
 */
public interface AccountManager {

    void login(Activity activity, int loginWay, boolean visible, LoginCallback callback);

    void login(Activity activity, boolean showSwitch, LoginCallback callback);

    void login(Activity activity, LoginCallback callback);

    void addAccountListener(AccountChangedListener listener);

    void removeAccountListener(AccountChangedListener listener);

    void notifyEvent(int eventType, String data);

    void syncPushAlias(boolean needAliaChange);
}
