/*
 * Chooses the login handler on each call: AppLoginHandler when the game runs inside the Meta app's
 * container, otherwise AutoLoginHandler.
 */
package com.meta.android.mpg.account.internal.ui.login.handler;

import android.app.Activity;

import com.meta.android.mpg.account.internal.ui.login.flow.AppLoginHandler;
import com.meta.android.mpg.account.internal.ui.login.flow.AutoLoginHandler;
import com.meta.android.mpg.account.internal.ui.login.flow.LoginHandler;
import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;

/**
 * 选择登录方式：在Meta应用内运行时由应用登录，否则静默登录（失败时打开登录界面）。
 */
public final class LoginHandlerFactory {

    public static LoginHandler create(Activity activity) {
        // The check is made on every create call, so each new login gets the handler that matches
        // the container state at that moment.
        if (MetaAppManager.getInstance().isMetaAppAvailable()) {
            return new AppLoginHandler(activity);
        }
        return new AutoLoginHandler(activity);
    }
}
