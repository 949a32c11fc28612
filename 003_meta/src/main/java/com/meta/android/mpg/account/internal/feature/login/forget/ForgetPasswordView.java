/*
 * Callbacks the presenter uses to tell the dialog that a recovery step succeeded.
 */
package com.meta.android.mpg.account.internal.feature.login.forget;

import com.meta.android.mpg.foundation.mvp.MvpView;

public interface ForgetPasswordView extends MvpView {
    void onSmsCodeVerified();

    void onPasswordReset(String account);

    void onPhoneBound(String maskedPhone);
}
