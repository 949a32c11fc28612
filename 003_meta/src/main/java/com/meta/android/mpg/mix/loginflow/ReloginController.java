/*
 * Drives login through the host MetaApp. start resets the retry counter and asks
 * MetaAppLoginInvoker for a user, whose uuid, session id and nickname go through the inherited
 * status check with login type "2". Failures are split by code. A 401 with a valid SdkConfig token
 * is retried up to three times, one second apart, and otherwise a relogin prompt is shown.
 * Retryable HTTP codes show an error dialog through LoginCheckTask, and other codes go to the
 * callback. After a prompt, a foreground listener repeats the MetaApp login. retryCount and
 * foregroundListener are instance state shared by these paths, and a successful check clears both.
 */
package com.meta.android.mpg.mix.loginflow;

import android.app.Activity;

import com.meta.android.mpg.account.internal.feature.login.MetaAppLoginInvoker;
import com.meta.android.mpg.mix.metabox.SdkManager;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;
import com.meta.android.mpg.mix.dialog2.NoOpDialogCallback;
import com.meta.android.mpg.mix.callback.LoginListener;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.mix.http.HttpStatusChecker;
import com.meta.android.mpg.mix.lifecycle.AppForegroundMonitor;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.url.SdkConfig;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.mix.util3.ToastUtil;

/**
 * 重新登录控制器（处理 MetaApp 环境的重新登录）
 */
public class ReloginController extends BaseLoginHandler {

    private static final String TAG2 = "fGa";

    /**
     * Limits for 401 retries while the token is still valid: at most three delayed attempts, then
     * the relogin dialog.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final int RETRY_DELAY_MS = 1000;

    /**
     * Counts delayed retries. Reset by start, by a successful check and when the limit is reached.
     */
    private int retryCount = 0;

    /**
     * The listener currently registered with AppForegroundMonitor, or null. At most one is kept at
     * a time.
     */
    private RetryForegroundListener foregroundListener;

    @Override
    public void start(final LoginRequest loginRequest, final LoginResultCallback callback) {
        LogUtils.d(TAG2, "In metaapp env=", loginRequest.activity);
        EventReporter.reportLoginEntry("2", "", "");
        retryCount = 0;
        loginWithMetaApp(loginRequest, callback, false);
    }

    private void loginWithMetaApp(final LoginRequest loginRequest, final LoginResultCallback callback,
            final boolean isRetry) {
        // isRetry is false only on the first call from start; timed and foreground retries pass
        // true.
        MetaAppLoginInvoker.start(isRetry, new LoginListener() {
            @Override
            public void onResult(boolean success, String uuid, String sessionId, String nickName) {
                LogUtils.d(TAG2, "In metaapp user reveived=", uuid);
                loginRequest.putParam("login_type", "2");
                checkAccountStatus(loginRequest, callback, uuid, sessionId, nickName);
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.d(TAG2, "In metaapp env user received fail");
                // An invoker error skips the status check and the failure policy. The callback, if
                // present, gets the error directly.
                if (callback != null) {
                    callback.loginFail(code, message);
                }
            }
        });
    }

    @Override
    public void onLoginSuccess(LoginRequest loginRequest, LoginResultCallback callback) {
        super.onLoginSuccess(loginRequest, callback);
        retryCount = 0;
        // Drops any pending foreground retry so a later return to the foreground does not start
        // another login.
        unregisterForegroundRetry();
    }

    @Override
    public void onLoginFailed(LoginRequest loginRequest, LoginResultCallback callback, int code, String detailMsg) {
        // Example: on the fourth consecutive 401 with a valid token, retryCount is already 3, so
        // retryLogin resets it and shows the dialog instead of retrying again.
        if (code == 401) {
            if (SdkConfig.getInstance().isTokenValid()) {
                retryLogin(loginRequest, callback);
            } else {
                showReloginDialog(loginRequest, callback);
            }
        } else if (HttpStatusChecker.isRetryable(code)) {
            runLoginCheck(loginRequest, callback, code, detailMsg);
        } else {
            failLogin(callback, code, detailMsg);
        }
    }

    private void retryLogin(final LoginRequest loginRequest, final LoginResultCallback callback) {
        if (retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            LogUtils.d(TAG2, "Retry attempt " + retryCount + " of " + MAX_RETRY_COUNT);
            ThreadUtil.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginWithMetaApp(loginRequest, callback, true);
                }
            }, RETRY_DELAY_MS);
        } else {
            retryCount = 0;
            LogUtils.d(TAG2, "Max retry attempts reached, showing relogin dialog");
            showReloginDialog(loginRequest, callback);
        }
    }

    /**
     * Package-private so LoginCheckTask can report through it. A null callback is ignored.
     */
    void failLogin(LoginResultCallback callback, int code, String detailMsg) {
        if (callback != null) {
            callback.loginFail(code, detailMsg);
        }
    }

    private void runLoginCheck(LoginRequest loginRequest, LoginResultCallback callback, int code, String detailMsg) {
        ThreadUtil.runOnMain(new LoginCheckTask(this, loginRequest, code, callback, detailMsg));
    }

    /** 账号过期，弹框提示重新登录 */
    private void showReloginDialog(final LoginRequest loginRequest, final LoginResultCallback callback) {
        final Activity activity = loginRequest.activity;
        // With no usable activity the dialog cannot be shown, so the prompt becomes a toast and
        // the host login opens at once. The foreground retry is still armed.
        if (activity == null || activity.isFinishing()) {
            ToastUtil.show("您的账号信息已过期，请到【我的】页面重新登陆");
            SdkManager.getApi().login();
            registerForegroundRetry(loginRequest, callback);
            return;
        }
        LogUtils.i("弹窗提示账号过期");
        CommonDialogFragment.builder()
                .setTitle("提示")
                .setMessage("您的账号信息已过期，请重新登录")
                .setPositiveButton("重新登录", true)
                .setNegativeButton(null, false)
                .setCallback(new NoOpDialogCallback() {
                    @Override
                    public void onDismissed() {
                        super.onDismissed();
                        // The dialog cannot be cancelled, so dismissal is the only way out. A
                        // false result from login() only adds a toast, and the foreground retry is
                        // registered either way.
                        if (!SdkManager.getApi().login()) {
                            ToastUtil.show("无法跳转到登录页，请到【我的】页面重新登陆");
                        }
                        registerForegroundRetry(loginRequest, callback);
                    }
                })
                .setCancelable(false)
                .setCancelOnTouchOutside(false)
                .setAutoDismiss(false)
                .show(activity.getFragmentManager());
    }

    private void registerForegroundRetry(LoginRequest loginRequest, LoginResultCallback callback) {
        // Removes any earlier listener first, so repeated prompts never leave two retries
        // registered.
        unregisterForegroundRetry();
        foregroundListener = new RetryForegroundListener(this, loginRequest, callback);
        AppForegroundMonitor.getInstance().addListener(foregroundListener);
    }

    private void unregisterForegroundRetry() {
        if (foregroundListener != null) {
            AppForegroundMonitor.getInstance().removeListener(foregroundListener);
            foregroundListener = null;
        }
    }

    private static class RetryForegroundListener implements AppForegroundMonitor.ForegroundListener {
        private ReloginController controller;
        private LoginRequest loginRequest;
        private LoginResultCallback callback;

        public RetryForegroundListener(ReloginController controller, LoginRequest loginRequest,
                                       LoginResultCallback callback) {
            this.controller = controller;
            this.loginRequest = loginRequest;
            this.callback = callback;
        }

        @Override
        public void onForeground() {
            // Unregisters itself before retrying, so each prompt triggers at most one foreground
            // retry.
            controller.unregisterForegroundRetry();
            ThreadUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i("进入前台重新检测是否登录成功");
                    // The retry's result goes through the normal status check and failure policy
                    // again. A further failure can re-arm the listener.
                    controller.loginWithMetaApp(loginRequest, callback, true);
                }
            });
        }

        @Override
        public void onBackground() {}
    }
}
