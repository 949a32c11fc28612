/*
 * Asks the server through LoginApi.authorizeLogin whether login may go on, and branches on the
 * MaintainBean reply. A successful reply carrying data shows a maintenance notice and stops. A
 * successful reply without data forwards to the next handler. Return code 3009 shows a
 * locked-account view and fails with code 14 once the user confirms it. Any other reply fails with
 * 18, and a failed request fails with 17.
 */
package com.meta.android.mpg.account.internal.ui.login.flow;

import android.app.Activity;

import com.meta.android.mpg.account.bean.MaintainBean;
import com.meta.android.mpg.account.callback.LoginTokenCallback;
import com.meta.android.mpg.account.internal.ui.login.LoginApi;
import com.meta.android.mpg.account.internal.ui.login.UserLockedView;
import com.meta.android.mpg.account.internal.ui.maintenance.MaintenanceManager;
import com.meta.android.mpg.foundation.net.ResultCallback;
import com.meta.android.sdk.analytics.mix.util.Logger;

/**
 * des:维护公告
 */
public class MaintenanceLoginHandler extends LoginHandler {
    static final String LOG_TAG = "GasssgGs";

    public MaintenanceLoginHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void startLogin(final LoginTokenCallback loginCallback) {
        LoginApi.authorizeLogin(new ResultCallback<MaintainBean>() {
            @Override
            public void onSuccess(MaintainBean response) {
                // Branch order matters: both success branches test isSuccess first, so the 3009
                // check is only reached when isSuccess is false. On this maintenance branch
                // neither forward nor the callback is called, so the caller gets no result.
                if (response != null && response.isSuccess() && response.getData() != null) {
                   //返回为success，并数据不为空，停服维护
                   Logger.d(LOG_TAG, "当前状态:停服维护提示");
                    //停服维护提示
                    MaintenanceManager.getInstance().showMaintenance(activity, response.getData());
                } else if (response != null && response.isSuccess() && response.getData() == null) {
                    //功能配置不需要停服维护,继续进行登录后流程
                    Logger.d(LOG_TAG, "当前状态:不需要维护，执行下一步实名验证");
                    // The next handler starts before MaintenanceManager's status is refreshed.
                    forward(loginCallback);
                    //放开对话框流程
                    MaintenanceManager.getInstance().refreshStatus();
                } else if (response != null && response.getReturnCode() == 3009) {
                    //需要展示账号封禁dialog, 阻塞了流程, 游戏需要在callback中进行后续主动处理
                    Logger.d(LOG_TAG, "当前状态: 账号黑名单");
                    // The failure is reported only after the user confirms the view, so the chain
                    // waits until then.
                    UserLockedView.getInstance().show(activity, response.getReturnMsg(),
                            new UserLockedView.OnConfirmListener() {
                                @Override  public void onConfirm() {
                                    notifyLoginFail(loginCallback, 14, "login fail blacklist");
                                }
                            });
                } else {
                    //登录失败,其他错误
                    Logger.d(LOG_TAG, "当前状态: 登录失败,其他错误");
                    notifyLoginFail(loginCallback, 18, "login fail login auth error");
                }
            }

            @Override
            public void onFailure(String errCode) {
                Logger.d("checkState fail", errCode);
                notifyLoginFail(loginCallback, 17, "login fail request fail");

            }
        });
    }

    /**
     * Package-private and final. With a null callback the failure is dropped silently.
     */
    final void notifyLoginFail(LoginTokenCallback loginCallback, int code, String msg) {
        if (loginCallback != null) {
            loginCallback.loginFail(code, msg);
        }
    }
}
