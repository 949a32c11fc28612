/*
 * Login step that opens the phone login view and, once that view reports success, passes the same
 * token callback on through forward, which LoginHandler provides.
 */
package com.meta.android.mpg.account.internal.ui.login.flow;

import android.app.Activity;

import com.meta.android.mpg.account.callback.LoginTokenCallback;
import com.meta.android.mpg.account.internal.ui.login.PhoneLoginView;

/**
 * des:登录界面，手机号或Meta应用快速登录成功后执行下一步
 */
public class LoginUiHandler extends LoginHandler {

    public LoginUiHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void startLogin(final LoginTokenCallback loginCallback) {
        PhoneLoginView.getInstance().login(activity, loginCallback, new PhoneLoginView.LoginSuccessListener() {
            @Override
            public void onLoginSuccess() {
                // forward is reached only from onLoginSuccess, so the next step of the chain runs
                // only after the view reports a successful login.
                forward(loginCallback);
            }
        });
    }
}
