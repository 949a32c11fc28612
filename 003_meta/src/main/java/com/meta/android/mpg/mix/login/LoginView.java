/*
 * Callbacks that LoginPresenter drives after its asynchronous account requests: success hooks, a
 * register-error message hook, and ...Failed hooks that receive the original inputs when the
 * network is unavailable.
 */
package com.meta.android.mpg.mix.login;

import com.meta.android.mpg.account.internal.data.model.UserNumber;
import com.meta.android.mpg.foundation.mvp.MvpView;

public interface LoginView extends MvpView {

    /**
     * type is the same string the presenter reported for that login attempt.
     */
    void onLoginSuccess(final String type);

    void onRegisterSuccess(String userNumber);

    void onRegisterError(String msg);

    void onRandomAccount(UserNumber userNumber);

    void onPhoneLoginFailed(final String phone, String password);

    void onAccountLoginFailed(final String username, final String password);

    void onRegisterFailed(final String username, final String phone, final String password);

    void onTokenLoginFailed(String token);

}
