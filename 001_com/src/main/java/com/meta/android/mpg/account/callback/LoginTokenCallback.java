/*
 * Reports login success as user id, token, name and extra strings, or a failure code.
 */
package com.meta.android.mpg.account.callback;

public interface LoginTokenCallback {

    void loginSuccess(String userId, String token, String userName, String extra);

    void loginFail(int code, String message);
}
