/*
 * Receives the upgrade outcome for one login attempt. It keeps the checker and callback so that a
 * later RetryRunnable can reach both.
 */
package com.meta.android.mpg.account.internal.ui.login.flow;

import com.meta.android.mpg.account.callback.LoginTokenCallback;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.sdk.core.impl.upgrade.UpgradeCallback;

// Retries the login shortly after a failed upgrade
class UpgradeListener implements UpgradeCallback {
    final LoginTokenCallback callback;
    final LoginUpgradeChecker checker;

    UpgradeListener(LoginUpgradeChecker checker, LoginTokenCallback callback) {
        this.checker = checker;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean success, String msg) {
        Logger.log(new Object[]{LoginUpgradeChecker.TAG, " afterUpgrade", success});
        if (!success) {
            // Only a failed upgrade posts a retry, 500 ms later, on the checker's handler. A
            // successful result is logged and nothing else happens here.
            checker.handler.postDelayed(new RetryRunnable(this), 500L);
        }
    }
}
