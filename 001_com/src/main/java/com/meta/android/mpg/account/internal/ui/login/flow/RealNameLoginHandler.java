/*
 * Decides whether real-name verification is needed and, if so, leads the user through dialogs
 * until the caller's LoginTokenCallback gets loginSuccess with the stored user info or loginFail.
 * startLogin keeps the callback and starts the sequence checkController, then checkUserState, then
 * checkRealName, with dialogs and outside login or verification screens in between. Most steps end
 * by calling a LoginStepCallback with a result and a step number, which startLogin maps to an
 * error code. When the user chooses to log in, account-change tracking is turned off and
 * loginState is set to 100. An ActivityResumeWatcher then waits for a resume, invokes
 * MetaAppLoginInvoker and re-runs checkUserState.
 */
package com.meta.android.mpg.account.internal.ui.login.flow;

import android.app.Activity;

import com.meta.android.mpg.account.bean.ControllerBean;
import com.meta.android.mpg.account.bean.VisitorBean;
import com.meta.android.mpg.account.callback.LoginCallback;
import com.meta.android.mpg.account.callback.LoginTokenCallback;
import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.constants.MetaAccountResult;
import com.meta.android.mpg.account.internal.ui.dialog.RealNameListener;
import com.meta.android.mpg.account.internal.ui.dialog.MgsDialogActivity;
import com.meta.android.mpg.account.internal.ui.login.AccountChangeManager;
import com.meta.android.mpg.account.internal.ui.login.LoginApi;
import com.meta.android.mpg.account.internal.ui.login.MetaAppLoginInvoker;
import com.meta.android.mpg.account.internal.ui.realname.RealNameManager;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.core.account.user.UserInfoStore;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;
import com.meta.android.mpg.foundation.net.ResultCallback;
import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.mpg.common.util.ClipboardToaster;
import com.meta.android.mpg.common.util.LocationUtils;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.lifecycle.ActivityLifecycleMonitor;
import com.meta.android.mpg.lifecycle.LifecycleLogger;

/**
 * des:实名认证责任链 ,loginState 100去app登录
 */
public class RealNameLoginHandler extends LoginHandler {

    private static final String LOG_TAG = "gsgaf";

    /**
     * Set by startLogin so that notifyLoginSuccess and notifyLoginFail can reach it from any step;
     * while it is null, both are no-ops.
     */
    LoginTokenCallback loginCallback;

    /**
     * -1 means idle. goToLogin sets 100 while the user is away logging in, and
     * ActivityResumeWatcher resets it to -1 when it acts on a resume.
     */
    int loginState = -1;

    /**
     * Kept so the watcher can be removed from ActivityLifecycleMonitor after the first resume it
     * handles.
     */
    LifecycleLogger resumeListener;

    /**
     * callback for start step
     */
    public interface LoginStepCallback {
        /**
         * A true result means verification passed. On false, step gives the reason: 1 is a failed
         * request, 2 is not logged in, and 3 is a missing real name. Any step other than 1 or 2
         * maps to the real-name error.
         */
        void onStepResult(boolean result, int step);
    }

    public RealNameLoginHandler(Activity activity) {
        super(activity);
    }

    /**
     * Reports success with whatever UserInfoStore holds at the moment of the call.
     */
    private void notifyLoginSuccess() {
        if (loginCallback == null) {
            return;
        }
        Logger.d("directToLoginSuccess");
        loginCallback.loginSuccess(UserInfoStore.getInstance().getUserInfo().uid,
                UserInfoStore.getInstance().getUserInfo().sid,
                UserInfoStore.getInstance().getDisplayName(),
                UserInfoStore.getInstance().getAvatarUrl());
    }

    private void notifyLoginFail(int code, String msg) {
        if (loginCallback == null) {
            return;
        }
        Logger.d("callLoginFail", code, msg);
        loginCallback.loginFail(code, msg);
    }

    /**
     * If MetaAppManager reports the app as installed, the step passes at once. Otherwise the
     * controller config for the device's city decides: requiring real name moves on to
     * checkUserState, and anything else reports success directly. That direct call bypasses
     * stepCallback, so the code in startLogin's step callback does not run on that path.
     */
    private void checkController(final LoginStepCallback stepCallback) {
        Logger.d(LOG_TAG, "loginController");
        if (MetaAppManager.getInstance().isMetaAppInstalled()) {
            notifyStep(stepCallback, true, 0);
            return;
        }
        String city = LocationUtils.getCity(activity);

        LoginApi.getControllerConfig(city, new ResultCallback<ControllerBean>() {
            @Override
            public void onSuccess(ControllerBean response) {
                if (response != null && response.isNeedRealName()) {
                    checkUserState(stepCallback);
                } else {
                    notifyLoginSuccess();
                }
            }

            @Override
            public void onFailure(String errCode) {
                Logger.d(LOG_TAG, "loginController onFail");
                notifyStep(stepCallback, false, 1);
            }
        });
    }

    /**
     * A successful reply whose data flag is false moves on to checkRealName. A true flag, an
     * unsuccessful reply or a null reply shows the login hint dialog. A failed request ends with
     * step 1.
     */
    private void checkUserState(final LoginStepCallback stepCallback) {
        Logger.d(LOG_TAG, "login checkUserState");
        LoginApi.checkVisitor(new ResultCallback<VisitorBean>() {
            @Override
            public void onSuccess(VisitorBean response) {
                if (response != null && response.isSuccess() && !response.isData()) {
                    checkRealName(stepCallback);
                } else {
                    showLoginDialog(stepCallback);
                }
            }

            @Override
            public void onFailure(String errCode) {
                notifyStep(stepCallback, false, 1);
            }
        });
    }

    /**
     * Only action 11 is handled, and other click types are ignored. Cancel (clickType 1) fails
     * with step 2, but only while the activity is valid; otherwise no step result is sent.
     * clickType 2 starts goToLogin.
     */
    private void showLoginDialog(final LoginStepCallback stepCallback) {
        MgsDialogActivity.showNotLoginHint(activity, new RealNameListener() {
            @Override
            public void onResult(int action, int clickType, int which) {
                if (action != 11) {
                    return;
                }
                if (clickType == 1) {
                    //取消
                    if (MetaAppManager.getInstance().isActivityValid()) {
                        showQuitTip();
                        notifyStep(stepCallback, false, 2);
                    }
                } else if (clickType == 2) {
                    //登录
                    goToLogin(stepCallback);
                }
            }
        });
    }

    /**
     * Does nothing if the activity is invalid. If no user is logged in, it only shows a toast and
     * sends no step result. Otherwise it turns off account-change tracking before arming the
     * resume watcher; startLogin's step callback turns tracking back on.
     */
    private void goToLogin(LoginStepCallback stepCallback) {
        if (!MetaAppManager.getInstance().isActivityValid()) {
            return;
        }
        if (!UserInfoStore.getInstance().isLoggedIn()) {
            ClipboardToaster.showToast(activity,
                    ResourceUtils.getString(activity, "mpg_need_login_meta"));
            return;
        }

        Logger.i(LOG_TAG + " 开始取消账号监听");
        AccountChangeManager.getInstance().setEnabled(false);
        loginState = 100;
        registerResumeListener(stepCallback);
    }

    /**
     * Each call adds a new watcher and overwrites resumeListener, so onLoginReturned can only
     * remove the latest one.
     */
    private void registerResumeListener(LoginStepCallback stepCallback) {
        resumeListener = new ActivityResumeWatcher(this, stepCallback);
        ActivityLifecycleMonitor.getInstance().addListener(resumeListener);

    }

    /**
     * The quit toast appears only when the float view is not visible.
     */
    private void showQuitTip() {
        if (!MetaAppManager.getInstance().isFloatViewVisible()) {
            ClipboardToaster.showToast(activity,
                    ResourceUtils.getString(activity, "mpg_quit_by_float_view"));
        }
    }

    /**
     * Package-private so that ActivityResumeWatcher can report through it; a null step callback is
     * skipped.
     */
    final void notifyStep(LoginStepCallback stepCallback, boolean result, int step) {
        if (stepCallback != null)
            stepCallback.onStepResult(result, step);
    }

    /**
     * A verified result passes the whole flow with step 0; otherwise the real-name hint is shown.
     */
    private void checkRealName(final LoginStepCallback stepCallback) {
        //返回请求实名认证状态,返回结果
        Logger.d(LOG_TAG, "login checkRealName");
        RealNameManager.getInstance().queryRealName(false,
                new RealNameAuthenticationCallback() {
                    @Override
                    public void realNameAuthenticationResult(RealNameResult response) {
                        Logger.d(LOG_TAG, "login is RealName");

                        if (RealNameManager.getInstance().isVerified(response)) {
                            notifyStep(stepCallback, true, 0);
                        } else {
                            //未实名,弹出提示
                            Logger.d(LOG_TAG, "login not RealName");
                            showRealNameTip(stepCallback);
                        }
                    }
                });
    }

    /**
     * Mirrors showLoginDialog for action 4. Cancel fails with step 3 while the activity is valid,
     * and clickType 2 opens the verification screen.
     */
    private void showRealNameTip(final LoginStepCallback stepCallback) {
        MgsDialogActivity.showRealNameHint(activity, new RealNameListener() {
            @Override
            public void onResult(int action, int clickType, int which) {
                if (action != 4) {
                    return;
                }
                Logger.d(LOG_TAG, "realname tip click result");
                if (clickType == 1) {
                    //取消
                    if (MetaAppManager.getInstance().isActivityValid()) {
                        showQuitTip();
                        notifyStep(stepCallback, false, 3);
                    }
                } else if (clickType == 2) {
                    //实名验证
                    openRealNameAuth(stepCallback);
                }
            }
        });
    }

    /**
     * Return codes 200 and 500 both count as passed. Any other code fails with step 3, the
     * real-name error.
     */
    private void openRealNameAuth(final LoginStepCallback stepCallback) {
        Logger.d(LOG_TAG, "打开实名认证界面");
        RealNameManager.getInstance().openRealNameActivity(activity,
                new RealNameAuthenticationCallback() {
                    @Override
                    public void realNameAuthenticationResult(RealNameResult response) {
                        Logger.d(LOG_TAG, "实名认证完成");
                        if (response.getReturnCode() == 200
                                || response.getReturnCode() == 500) {
                            notifyStep(stepCallback, true, 0);
                        } else {
                            notifyStep(stepCallback, false, 3);
                        }
                    }
                });
    }

    /**
     * The callback is stored in a field first, because later steps report through the field rather
     * than through this parameter.
     */
    @Override
    public void startLogin(final LoginTokenCallback loginCallback) {
        Logger.d(LOG_TAG, "执行RealNameAuthenticationTaskHandler流程....");
        this.loginCallback = loginCallback;
        checkController(new LoginStepCallback() {
            @Override
            public void onStepResult(boolean result, int step) {
                // Whatever the result, account-change tracking is turned back on afterwards,
                // undoing goToLogin's setEnabled(false).
                if (result) {
                    notifyLoginSuccess();
                } else {
                    // For example, a cancelled login hint gives step 2 and
                    // CODE_LOGIN_FAIL_TOURIST, while a cancelled real-name hint gives step 3 and
                    // falls to the default real-name error.
                    switch (step) {
                        case 1:
                            //请求失败
                            notifyLoginFail(MetaAccountResult.CODE_LOGIN_FAIL_REQUEST_FAIL, "login fail request fail");
                            break;
                        case 2:
                            //未登录meta
                            notifyLoginFail(MetaAccountResult.CODE_LOGIN_FAIL_TOURIST, "need login metaApp");
                            break;
                        default:
                            notifyLoginFail(MetaAccountResult.CODE_LOGIN_FAIL_REAL_NAME, "need real name");
                            break;
                    }
                }
                Logger.i(LOG_TAG + " 开始恢复账号监听");
                AccountChangeManager.getInstance().setEnabled(true);
            }
        });
    }

    /**
     * A static nested class that holds explicit references to the handler and the step callback.
     * It acts only on resumes that happen while loginState is 100.
     */
    static class ActivityResumeWatcher extends LifecycleLogger {
        final RealNameLoginHandler handler;
        final LoginStepCallback callback;

        ActivityResumeWatcher(RealNameLoginHandler handler, LoginStepCallback cb) {
            this.handler = handler;
            this.callback = cb;
        }

        /**
         * Resets loginState first, so a later resume does not run this again. On a successful
         * login it re-runs checkUserState with the same step callback, and on failure it ends with
         * step 2.
         */
        private void onLoginReturned() {
            handler.loginState = -1;
            //等待拉起登录返回
            MetaAppLoginInvoker.invoke(handler.activity, new LoginCallback() {
                @Override  public void onLoginResult(boolean isFirstLogin, String uid,
                                                    String sessionId, String userName, String userIcon) {
                    Logger.e("RealNameTask", "登录成功");
                    handler.checkUserState(callback);
                }

                @Override  public void onLoginFail(int code, String msg) {
                    Logger.e("RealNameTask", "登录失败", msg);
                    handler.notifyStep(callback, false, 2);
                }
            });
            // The listener is removed right after the invoke call, before its result arrives.
            ActivityLifecycleMonitor.getInstance().removeListener(handler.resumeListener);
        }

        /**
         * Every resumed activity reaches this, not only handler.activity; the loginState check is
         * the only filter.
         */
        @Override public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            Logger.e("RealNameTask", "onActivityResumed回到了activity页面了" + handler.loginState + "-----" + handler.loginCallback);
            if (handler.loginState == 100) {
                onLoginReturned();
            }
        }
    }
}
