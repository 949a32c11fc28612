package com.meta.android.mpg.account.internal.feature.login.forget;

/**
 * Steps of the forgotten-password flow: find the phone bound to the account, check the SMS code
 * sent to it, then set the new password.
 */
public interface ForgetPasswordActions {

    void checkBindPhone(String account);

    void verifySmsCode(String smsCode);

    void resetPassword(String newPass, String confirmPass);
}
