/*
 * Validates login, registration and random-account requests from a LoginView, starts the matching
 * asynchronous AccountManager call, and turns its callback into view updates. Each request follows
 * one order: check required fields and stop early, show the loading view, report the attempt to
 * EventReporter, then in the callback hide loading, report the result and notify the view. On
 * failure, network availability picks the branch: with no connection the view gets the original
 * inputs back through an ...Failed method, otherwise it gets the server message. The inherited
 * view field is null-checked before each cast and call, because it may be null by the time a
 * callback runs.
 */
package com.meta.android.mpg.mix.login;

import android.text.TextUtils;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.data.model.UserNumber;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.account.AccountManager;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.shared.data.model.DataCallback;

public class LoginPresenter extends BasePresenter<LoginView> implements LoginContract {


    public LoginPresenter(LoginView activityView) {
        super(activityView);
    }

    @Override
    public void loginByPhone(final String phone, String code) {
        // Validation returns before showLoadView, so an empty field starts no request and no
        // loading view. The code is checked only for emptiness, not for format or length.
        if (TextUtils.isEmpty(phone)) {
            showErrorView("请输入手机号");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            showErrorView("验证码不能为空");
            return;
        }

        showLoadView();
        // The same type string goes to this event, to the result event and to onLoginSuccess,
        // which keeps the three paired. Each login method uses its own value.
        EventReporter.reportLoginOnly("3");
        AccountManager.getInstance().loginByPhone(phone, code, null, new DataCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                hideLoadView();
                EventReporter.reportLoginOnlyResult("3", "success", "登录成功");
                // A success carrying a null AccountInfo still hides loading and is reported as
                // success, but the view gets no callback.
                if (view != null && accountInfo != null) {
                    ((LoginView) view).onLoginSuccess("3");
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                hideLoadView();
                EventReporter.reportLoginOnlyResult("3", "failed", message);
                // Network state is read when the callback runs, not when the request starts. With
                // no connection, the phone and code go back to the view instead of an error
                // message.
                if (!NetworkUtil.isNetworkAvailable()) {
                    if (view != null) {
                        ((LoginView) view).onPhoneLoginFailed(phone, code);
                    }
                } else {
                    // An empty server message falls back to a generic login-failed text, so
                    // message "" shows that text rather than a blank error.
                    showErrorView(TextUtils.isEmpty(message) ? "登录失败" : message);
                }
            }
        });
    }

    @Override
    public void loginByAccount(final String username, final String password) {
        if (TextUtils.isEmpty(username)) {
            showErrorView("账号不能为空");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showErrorView("密码不能为空");
            return;
        }
        showLoadView();
        EventReporter.reportLoginOnly("5");
        AccountManager.getInstance().login(username, password, new DataCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                EventReporter.reportLoginOnlyResult("5", "success", "登录成功");
                hideLoadView();
                if (view != null && accountInfo != null) {
                    ((LoginView) view).onLoginSuccess("5");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                EventReporter.reportLoginOnlyResult("5", "failed", message);
                hideLoadView();
                // This follows the same offline and online split as phone login, here handing back
                // the username and password.
                if (!NetworkUtil.isNetworkAvailable()) {
                    if (view != null) {
                        ((LoginView) view).onAccountLoginFailed(username, password);
                    }
                } else {
                    showErrorView(TextUtils.isEmpty(message) ? "登录失败" : message);
                }
            }
        });
    }

    @Override
    public void getRandomAccount(final boolean showDialog) {
        // showDialog controls both the loading view and whether a failure message is shown, so a
        // call with false stays silent on error.
        if (showDialog) {
            showLoadView();
        }
        EventReporter.reportGetRandomAccount();
        AccountManager.getInstance().getUserNumber(new DataCallback<UserNumber>() {
            @Override
            public void onSuccess(UserNumber userNumberToken) {
                EventReporter.reportGetRandomAccountResult("success", "获取成功");
                hideLoadView();
                // Unlike the login callbacks, this one does not null-check the UserNumber before
                // passing it to onRandomAccount.
                if (view != null) {
                    ((LoginView) view).onRandomAccount(userNumberToken);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                EventReporter.reportGetRandomAccountResult("failed", message);
                // A failure with an empty message is reported but never shown, whatever showDialog
                // is.
                if (!TextUtils.isEmpty(message)) {
                    if (showDialog) {
                        showErrorView(message);
                        // 如果自动获取账号接口结果失败，就显示到界面上
                    }
                }
                // hideLoadView runs on failure even when showDialog was false and no loading view
                // was requested.
                hideLoadView();
            }
        });

    }

    @Override
    public void register(final String username, final String phone, final String password) {
        // The phone is not validated, so it may be empty or null and is passed on as it is.
        if (TextUtils.isEmpty(username)) {
            showErrorView("账号不能为空");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showErrorView("密码不能为空");
            return;
        }

        showLoadView();
        EventReporter.reportRegisterAccount();
        AccountManager.getInstance().register(username, phone, password, new DataCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                hideLoadView();
                EventReporter.reportRegisterAccountResult("success", "注册成功");
                if (view != null && accountInfo != null) {
                    ((LoginView) view).onRegisterSuccess(accountInfo.account);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                hideLoadView();
                EventReporter.reportRegisterAccountResult("failed", message);
                // When online, the raw message goes to onRegisterError without the login-failed
                // fallback, so it may be empty or null.
                if (!NetworkUtil.isNetworkAvailable()) {
                    if (view != null) {
                        ((LoginView) view).onRegisterFailed(username, phone, password);
                    }
                } else {
                    if (view != null) {
                        ((LoginView) view).onRegisterError(message);
                    }
                }
            }
        });
    }

    @Override
    public void loginByToken(final String token) {
        // An empty token only logs a warning: no error view is shown and no event is reported.
        if (TextUtils.isEmpty(token)) {
            LogUtils.w(new Object[]{"authToken is empty"});
            return;
        }
        showLoadView();
        EventReporter.reportLoginOnly("7");
        // The token goes in as the second argument, with null as the first.
        AccountManager.getInstance().loginByAccount(null, token, new DataCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                EventReporter.reportLoginOnlyResult("7", "success", "登录成功");
                hideLoadView();
                if (view != null && accountInfo != null) {
                    ((LoginView) view).onLoginSuccess("7");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                EventReporter.reportLoginOnlyResult("7", "failed", message);
                hideLoadView();
                if (!NetworkUtil.isNetworkAvailable()) {
                    if (view != null) {
                        ((LoginView) view).onTokenLoginFailed(token);
                    }
                } else {
                    showErrorView(TextUtils.isEmpty(message) ? "登录失败" : message);
                }
            }
        });


    }


}
