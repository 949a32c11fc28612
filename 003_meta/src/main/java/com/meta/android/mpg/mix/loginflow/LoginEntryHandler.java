/*
 * Decides whether an account dialog must come before the next login step. The choice uses the init
 * config's login mode and auto-login flag and the current account's bindings.
 */
package com.meta.android.mpg.mix.loginflow;

import com.meta.android.mpg.mix.action.Action;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.util3.DialogHelper;

public class LoginEntryHandler extends LoginStep {

    @Override
    public void start(final LoginRequest loginRequest, final LoginResultCallback callback) {
        int loginMode = SdkCore.getInstance().getInitConfig().loginMode;
        boolean thirdBinded = AccountManager.getInstance().getAccount().bindThird;
        // 是否强制绑定
        boolean requireBindPlatform = loginMode != 0 && !thirdBinded;
        // 是否添加手机绑定
        boolean needAddPhone = loginMode != 2;
        // Auto-login holds only when the config enables it and the account has neither an ID-card
        // nor a third-party binding. It also turns the phone option off.
        boolean autoLogin = SdkCore.getInstance().getInitConfig().autoLogin &&
                !AccountManager.getInstance().getAccount().bindIdCard &&
                !thirdBinded;
        if (autoLogin) {
            needAddPhone = false;
        }
        if (requireBindPlatform || autoLogin) {
            // The third argument is true when binding is not forced. Example: mode 0 with
            // auto-login gives needAddPhone false and true here. The chain goes on only through
            // the dialog's action.
            DialogHelper.showAccountDialog(loginRequest.activity, needAddPhone, !requireBindPlatform,
                    new Action() {
            @Override
            public void execute() {
                continueLogin(loginRequest, callback);
            }
        });
        } else {
            continueLogin(loginRequest, callback);
        }
    }
}
