/*
 * Gates the login flow on initialization. When MetaAppManager reports it is initialized, the
 * callback goes straight on through forward, which LoginHandler defines. Otherwise an upgrade is
 * started, and an UpgradeListener holding this checker and the callback receives its result.
 */
package com.meta.android.mpg.account.internal.ui.login.flow;

import android.app.Activity;

import com.meta.android.mpg.sdk.core.impl.upgrade.UpgradeActionImpl;
import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;

public class LoginUpgradeChecker extends LoginHandler {
    static final String TAG = "sg4s4";

    public LoginUpgradeChecker(Activity activity) {
        super(activity);
    }

    @Override
    public void startLogin(com.meta.android.mpg.account.callback.LoginTokenCallback callback) {
        if (MetaAppManager.getInstance().isInitialized()) {
            forward(callback);
        } else {
            UpgradeActionImpl.getInstance()
                    .startUpgrade(activity, new UpgradeListener(this, callback));
        }
    }
}
