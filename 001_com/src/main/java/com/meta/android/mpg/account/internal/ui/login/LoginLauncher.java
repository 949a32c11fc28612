/*
 * Builds a fresh chain of four login handlers on each call and starts it at the first one. The
 * order is upgrade check, then a state handler chosen by LoginHandlerFactory for the activity,
 * then maintenance, then real-name handling. The callback given to startLogin receives the
 * outcome.
 */
package com.meta.android.mpg.account.internal.ui.login;

import android.app.Activity;

import com.meta.android.mpg.account.callback.LoginTokenCallback;
import com.meta.android.mpg.account.internal.ui.login.handler.LoginHandlerFactory;
import com.meta.android.mpg.account.internal.ui.login.flow.LoginHandler;
import com.meta.android.mpg.account.internal.ui.login.flow.LoginUpgradeChecker;
import com.meta.android.mpg.account.internal.ui.login.flow.MaintenanceLoginHandler;
import com.meta.android.mpg.account.internal.ui.login.flow.RealNameLoginHandler;

/**
 * <li>登录入口</li>
 */
public class LoginLauncher {

    public static LoginLauncher getInstance() {
        return LoginLauncher.InstanceHolder.INSTANCE;
    }

    /**
     * <p>启动并拉起登录弹窗</p>
     *
     * @param activity 所需Activity实例对象
     * @param callback 登录结果回调
     */
    public void login(Activity activity, LoginTokenCallback callback) {
        LoginUpgradeChecker upgradeHandler = new LoginUpgradeChecker(activity);

        LoginHandler stateHandler = LoginHandlerFactory.create(activity);

        MaintenanceLoginHandler loginHandler = new MaintenanceLoginHandler(activity);

        RealNameLoginHandler realNameLoginHandler = new RealNameLoginHandler(activity);

        // 登录流程串联
        upgradeHandler.setNextHandler(stateHandler);
        // These links must be set before startLogin is called on the first handler; reordering the
        // setNextHandler calls changes which checks come before the others.
        stateHandler.setNextHandler(loginHandler);
        loginHandler.setNextHandler(realNameLoginHandler);

        // 开始登录
        upgradeHandler.startLogin(callback);
    }

    /*单例持有者*/
    private static class InstanceHolder {
        private static final LoginLauncher INSTANCE = new LoginLauncher();
    }
}
