/*
 * Static entry points that a game calls into the SDK, each forwarding to an internal singleton:
 * initialisation, login, payment, account-change listeners, server maintenance status and
 * real-name verification. Login and pay first record the calling activity with the lifecycle
 * monitor and then delegate. The two protected modCall overloads route a view show or hide request
 * and a payment return back into the SDK.
 */
package com.meta.android.mpg.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.callback.LoginTokenCallback;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.callback.ServerStatusListener;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.core.account.AccountLifecycleTracker;
import com.meta.android.mpg.core.account.AccountManager;
import com.meta.android.mpg.feature.impl.login.LoginViewFactory;
import com.meta.android.mpg.pay.ui.feature.FeatureView;
import com.meta.android.mpg.feature.impl.pay.PayManager;
import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.initialize.InitializerProvider;
import com.meta.android.mpg.payment.callback.PayResultCallback;
import com.meta.android.mpg.payment.model.PayInfo;
import com.meta.android.mpg.lifecycle.ActivityLifecycleMonitor;
import com.meta.android.mpg.mix.util3.VersionInfo;

/**
 * 接入游戏与Meta Android SDK交互的API
 */
public final class MetaApi {

    /**
     * 初始化Meta Android SDK
     *
     * @param application Application类
     * @param appKey      应用的AppKey
     * @param callback    初始化功能的回调
     */
    public static void initMetaSdk(Application application, String appKey, InitCallback callback) {
        InitializerProvider.getInstance().initialize(application, appKey, new InitCallback() {
            @Override
            public void onInitializeSuccess() {
                if (callback != null) {
                    callback.onInitializeSuccess();
                }
                // Runs after the game's callback, so the account tracker starts receiving activity
                // lifecycle events only once initialisation has succeeded.
                ActivityLifecycleMonitor.getInstance()
                        .addListener(AccountLifecycleTracker.getInstance());
            }

            @Override
            public void onInitializeFail(int errcode, String errmsg) {
                if (callback != null) {
                    callback.onInitializeFail(errcode, errmsg);
                }
                // A failed initialisation detaches the tracker, which also undoes an earlier
                // successful attach.
                ActivityLifecycleMonitor.getInstance()
                        .removeListener(AccountLifecycleTracker.getInstance());
            }
        });
    }

    /**
     * 启动Meta登录流程
     *
     * @param activity       登录调起页面的Activity
     * @param callback       登录功能的回调
     */
    public static void login(Activity activity,
                             LoginResultCallback callback) {
        // The activity is recorded before login starts, so the lifecycle monitor already knows it
        // while the login flow runs.
        ActivityLifecycleMonitor.getInstance().setCurrentActivity(activity);
        AccountManager.getInstance().login(activity, new LoginTokenCallback() {
            @Override
            public void loginSuccess(String uid, String sid, String userName, String avatar) {
                if (callback != null) {
                    // The four strings are wrapped into a UserInfo only when a callback exists.
                    // With a null callback the login still runs and the result is dropped.
                    UserInfo userInfo = new UserInfo();
                    userInfo.uid = uid;
                    userInfo.sid = sid;
                    userInfo.userName = userName;
                    userInfo.userIcon = avatar;
                    callback.loginSuccess(userInfo);
                }
            }

            @Override
            public void loginFail(int code, String errMsg) {
                if (callback != null) {
                    callback.loginFail(code, errMsg);
                }
            }
        }, new LoginViewFactory());
    }


    /**
     * 启动Meta登录流程
     *
     * @param activity       登录调起页面的Activity
     * @param callback       登录功能的回调
     * @param isFullScreen   已不再使用
     * @deprecated 请使用 login(Activity activity, LoginResultCallback callback)
     */
    @Deprecated
    public static void login(Activity activity,
                             LoginResultCallback callback, boolean isFullScreen) {
        // isFullScreen is ignored, so both overloads behave the same.
        login(activity,callback);
    }

    /**
     * 支付接口，游戏使用此接口调起Meta计费支付流程
     *
     * @param activity 支付调起页面的Activity
     * @param payInfo  Meta支付计费所需信息
     * @param callback 支付功能的回调
     */
    public static void pay(Activity activity, PayInfo payInfo,
                           PayResultCallback callback) {
        // PayManager validates payInfo and reports problems through callback, so no checks are
        // done here.
        ActivityLifecycleMonitor.getInstance().setCurrentActivity(activity);
        PayManager.getInstance().pay(activity, payInfo, callback);
    }

    /**
     * 检查升级
     * @deprecated 该接口已废弃，不执行任何操作
     */
    @Deprecated
    public static void checkUpgrade(Activity activity) {
    }

    /**
     * 注册账号信息变化监听器
     * @param listener 监听器
     */
    public static void registerAccountChangedListener(AccountChangedListener listener) {
        AccountManager.getInstance().addAccountChangedListener(listener);
    }

    /**
     * 反注册账号信息变化监听器
     * @param listener 监听器
     */
    public static void unregisterAccountChangedListener(AccountChangedListener listener) {
        AccountManager.getInstance().removeAccountChangedListener(listener);
    }

    /**
     * 内部调用：按标志码和参数显示或隐藏登录相关视图
     * @param act 游戏Activity
     * @param arg0  标志常量码
     * @param arg1  参数
     */
    protected static void modCall(Activity act, int arg0, boolean arg1) {
        // Only code 4 can show the view. For example (act, 4, true) shows it, (act, 4, false)
        // hides it, and (act, 3, true) also hides it.
        if (arg0 == 4) {
            if (arg1) {
                FeatureView.getInstance().show(act);
            } else {
                FeatureView.getInstance().hide(act);
            }
        } else {
            FeatureView.getInstance().hide(act);
        }
    }

    /**
     * 支付回调
     *
     * @param arg0  支付结果
     * @param arg1  参数
     * @param token 支付订单
     */
    protected static void modCall(boolean arg0, boolean arg1, String token) {
        // PayManager passes this on to its payment strategy. Before the first pay call no strategy
        // exists yet, so the call has no effect.
        PayManager.getInstance().handlePayBack(arg0, arg1, token);
    }

    /**
     * 获取Meta SDK版本号
     */
    public static String getApiVersion() {
        return VersionInfo.getVersionName();
    }

    /**
     * 添加服务器状态监听器
     *
     * @param serverStatusListener 服务器维护状态监听
     */
    public static void addServerStatusListener(ServerStatusListener serverStatusListener) {
        // The listener is handed to the maintenance component with setListener, and the game's
        // listener is passed through unchanged.
        AccountManager.getMaintenance().setListener(serverStatusListener);
    }

    /**
     * 注册实名验证回调
     * @param realNameAuthenticationCallback 实名验证回调
     */
    public static void registerRealNameCall(boolean registerReturn, RealNameAuthenticationCallback realNameAuthenticationCallback) {
        // registerReturn is passed through unchanged to the real-name query.
        AccountManager.getRealName().queryRealName(registerReturn, realNameAuthenticationCallback);
    }

    /**
     * 进行实名认证
     * @param name 姓名
     * @param idCard 身份证号码
     * @param realNameAuthenticationCallback 实名验证回调
     */
    public static void realNameAuth(String name, String idCard, RealNameAuthenticationCallback realNameAuthenticationCallback) {
        // The name and ID number are passed unchanged. Any validation is left to the real-name
        // component.
        AccountManager.getRealName().submitRealName(name, idCard, realNameAuthenticationCallback);
    }

    /**
     * 弹出实名认证界面
     * @param context 上下文信息
     * @param realNameAuthenticationCallback 实名验证回调
     */
    public static void showMetaRealNameActivity(Context context, RealNameAuthenticationCallback realNameAuthenticationCallback) {
        // Passes true as the flag to checkRealName, along with the given context.
        AccountManager.getRealName().checkRealName(context, true, realNameAuthenticationCallback);
    }
}
