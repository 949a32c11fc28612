/*
 * Reports a login outcome as separate user fields, or a failure code and message.
 */
package com.meta.android.mpg.account.callback;

public interface LoginCallback {

    void onLoginResult(boolean success, String userId, String token, String userName, String extra);

    void onLoginFail(int errorCode, String errorMsg);
}
