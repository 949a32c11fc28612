/*
 * Runs after any login path has succeeded. It syncs heartbeat state when the account feature is
 * enabled, reports phone binding and completion, and updates a per-phone-number value in
 * LoginStateStore before continuing the chain.
 */
package com.meta.android.mpg.mix.loginflow;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.account.LoginStateStore;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.tracking.HeartbeatManager;
import com.meta.android.mpg.mix.util3.LogUtils;

public class LoginSuccessHandler extends LoginStep {

    private static final String TAG = "gsgaf";

    @Override
    public void start(LoginRequest loginRequest, LoginResultCallback callback) {
        LogUtils.d(TAG, "登录操作(包含自动登录、账号登录、历史账号登录)完成");
        if (SdkLocator.getInstance().isAccountEnabled()) {
            HeartbeatManager.getInstance().syncState();
        }
        boolean phoneBinded = AccountManager.getInstance().isPhoneBound();
        EventReporter.reportPhoneBound(phoneBinded);
        AccountInfo account = AccountManager.getInstance().getAccount();

        // 已存状态为 1 或 2 时写回 0，否则按绑定情况写入 1、2 或 0
        LoginStateStore store = LoginStateStore.getInstance();
        // Example: a stored 2 becomes 0 whatever the bindings. A stored 0 with phone and ID card
        // both bound becomes 1, so with unchanged bindings the value alternates between 1 and 0 on
        // each login.
        int state = store.getStoredState(account.phoneNumber);
        if (state == 1 || state == 2) {
            state = 0;
        } else if (phoneBinded && account.bindIdCard) {
            state = 1;
        } else if (!phoneBinded && account.bindIdCard) {
            state = 2;
        } else {
            state = 0;
        }
        store.saveState(account.phoneNumber, state);
        EventReporter.reportLoginFinished();
        continueLogin(loginRequest, callback);
    }
}
