/*
 * Supplies the shared server-side session check for the steps of the login chain.
 * checkAccountStatus sends the user id, session id and a third value to AccountManager, and all
 * further flow of the step runs in its callback. On success it calls the onLoginSuccess hook,
 * advances the chain through continueLogin, then stores the account name. On failure with no
 * network it shows a retry dialog that repeats the same check. Otherwise onCheckFailed maps the
 * error code to a lock, multi-account, new-user-limit or generic outcome, and two of these end in
 * the subclass's onLoginFailed.
 */
package com.meta.android.mpg.mix.loginflow;

import android.text.TextUtils;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.mix.action.Action;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.limit.AccountLimitDialogs;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.dialog2.NetErrorDialogFragment;
import com.meta.android.mpg.mix.util3.DialogHelper;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.shared.data.model.DataCallback;

/**
 * 登录基类（统一校验与账号状态逻辑）
 */
public abstract class BaseLoginHandler extends LoginStep {

    public static final String TAG = "gafsgg";

    /**
     * 登录失败处理策略（由子类实现）。
     */
    public abstract void onLoginFailed(LoginRequest loginRequest, LoginResultCallback callback, int code, String detailMsg);

    /**
     * 登录成功回调（基类不处理）。
     */
    public void onLoginSuccess(LoginRequest loginRequest, LoginResultCallback callback) {
        // do nothing
    }

    /**
     * 调用后端校验登录态（成功/失败分别处理）。
     */
    protected void checkAccountStatus(final LoginRequest loginRequest, final LoginResultCallback callback,
                                            final String userId, final String sessionId, final String nickName) {
        LogUtils.d(TAG, "start checkAccountStatus");
        // Reports the attempt before the request. Success, the no-network case and the generic
        // failure each report a result; the lock, multi-account and new-user branches report none.
        EventReporter.reportUserAuthorize();
        DataCallback<AccountInfo> resultCallback = new DataCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo data) {
                // Order matters. The onLoginSuccess hook runs first, so subclasses clear retry
                // state before the chain continues. The last account is saved only after
                // continueLogin.
                LogUtils.d(TAG, "auto login success", data);
                onLoginSuccess(loginRequest, callback);
                continueLogin(loginRequest, callback);
                saveLastAccount(data);
                EventReporter.reportUserAuthorizeResult("校验成功");
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtils.d(TAG, "auto login fail", message);
                // Connectivity is tested when the reply arrives. If the device is offline, the
                // error code is ignored and onCheckFailed does not run.
                if (!NetworkUtil.isNetworkAvailable()) {
                    EventReporter.reportUserAuthorizeResult("net_error");
                    // Retries with the identifiers captured by this call, not fresh values from
                    // AccountManager.
                    doLogin(loginRequest, callback, userId, sessionId, nickName);
                } else {
                    onCheckFailed(code, message, loginRequest, callback);
                }
            }
        };

        AccountManager.getInstance().checkAccountStatus(userId, sessionId, nickName, resultCallback);
    }

    /**
     * 校验失败：根据错误码进行不同处理。
     */
    protected void onCheckFailed(int code, String message, LoginRequest loginRequest, LoginResultCallback callback) {
        // Logs out and shows the lock dialog. This method then calls neither continueLogin nor
        // onLoginFailed.
        if (AccountLimitDialogs.isLockedCode(code)) {
            AccountManager.getInstance().logout();
            LogUtils.d(TAG, "当前状态: 账号被锁定了");
            AccountLimitDialogs.showLockedDialog(loginRequest.activity, code, message);
        } else if (AccountLimitDialogs.isLockedAltCode(code)) {
            LogUtils.d(TAG, "当前状态: 同设备登录多账号");
            // No logout here: the session is kept and the chain continues only when the dialog
            // runs its action.
            AccountLimitDialogs.showLoginLimitDialog(new Action() {
                @Override
                public void execute() {
                    continueLogin(loginRequest, callback);
                }
            });
        } else if (AccountLimitDialogs.isNewUserLimitCode(code)) {
            LogUtils.d(TAG, "当前状态: 新增用户拦截");
            // Logs out before the dialog. The subclass's failure policy runs only from the
            // dialog's action.
            AccountManager.getInstance().logout();
            AccountLimitDialogs.showNewUserLimitDialog(code, message, new Action() {
                @Override
                public void execute() {
                    onLoginFailed(loginRequest, callback, code, message);
                }
            });
        } else {
            AccountManager.getInstance().logout();
            // A null message is reported as empty text. The logout happens before the subclass
            // handles the failure.
            EventReporter.reportUserAuthorizeResult("校验失败，原因:" + (message == null ? "" : message));
            onLoginFailed(loginRequest, callback, code, message);
        }
    }

    private void saveLastAccount(AccountInfo data) {
        // Null data or an empty account name leaves any previously stored value in place. Nothing
        // is written while the account feature is off.
        if (SdkLocator.getInstance().isAccountEnabled() && data != null && !TextUtils.isEmpty(data.account)) {
            PrefsUtil.putString2(AppContext.getContext(), "key_last_account", data.account);
        }
    }

    public void doLogin(final LoginRequest loginRequest, final LoginResultCallback callback,
                 final String userId, final String sessionId, final String nickName) {
        // Switches to the main thread before runWithDialog, then re-runs the check with the same
        // identifiers.
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                // The retry listener re-enters checkAccountStatus, so a retry that is still
                // offline comes back here and shows the dialog again.
                DialogHelper.runWithDialog(null, new NetErrorDialogFragment.RetryListener() {
                    @Override
                    public void onRetry() {
                        checkAccountStatus(loginRequest, callback, userId, sessionId, nickName);
                    }
                });
            }
        });
    }
}
