/*
 * Queries the account's real-name status during login and branches on the result. Unverified users
 * go to verification, and age-limited users see the age-limit dialog. Restricted minors see a
 * limit dialog, minors allowed to play finish login and start a play-time countdown, and everyone
 * else finishes login. An empty result or a failed query also finishes login, still subject to the
 * age-limit check. start stores the request and the callback in fields because the asynchronous
 * callbacks read them later.
 */
package com.meta.android.mpg.mix.loginflow;

import com.meta.android.mpg.account.constants.RealNameCheckType;
import com.meta.android.mpg.account.internal.data.model.GameTimeNotice;
import com.meta.android.mpg.account.internal.feature.realname.PlayTimeManager;
import com.meta.android.mpg.account.internal.feature.realname.LoginRealNameManager;
import com.meta.android.mpg.account.internal.feature.realname.RealNameDialogManager;
import com.meta.android.mpg.mix.accountservice.AccountService;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.mix.limit.AgeLimitDialogs;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.shared.data.model.DataCallback;

/**
 * 实名认证流程
 */
public class RealNameStep extends LoginStep {

    private final AccountService accountService = new AccountService();
    /**
     * Set by start or setRequest; finishLogin and the check handlers read it after the status
     * query returns.
     */
    private LoginRequest request;
    private LoginResultCallback listener;
    public static final String TAG = "GasssgGs";

    @Override
    public void start(LoginRequest request, LoginResultCallback listener) {
        LogUtils.i(TAG, "执行RealNameComplianceTaskHandler合规流程....");
        this.request = request;
        this.listener = listener;
        queryRealNameStatus();
    }

    /**
     * 查询实名认证状态
     */
    public void queryRealNameStatus() {
        EventReporter.reportRealNameStart();
        accountService.fetchRealNameStatus(new DataCallback<GameTimeNotice>() {
            @Override
            public void onSuccess(GameTimeNotice notice) {
                if (notice != null) {
                    EventReporter.reportRealNameCheck(notice.getType());
                    handleRealNameCheck(notice, listener);
                } else {
                    finishLogin();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                EventReporter.reportRealNameQueryFailed(code, message == null ? "" : message);
                finishLogin();
            }
        });
    }

    private void finishLogin() {
        // Even without a status result, an age-limited user gets the dialog instead of a completed
        // login, and the listener is not called on that path.
        if (AgeLimitDialogs.isUserAgeLimited()) {
            AgeLimitDialogs.showAgeLimitDialog(request);
        } else {
            completeLogin(request, listener);
        }
    }

    /**
     * 处理实名认证检查结果
     */
    private void handleRealNameCheck(GameTimeNotice notice, LoginResultCallback loginListener) {
        RealNameCheckType checkType = RealNameCheckType.getCheckType(notice.getType());

        // 需要实名但未实名统一走实名流程
        if (checkType == RealNameCheckType.NO_REAL_NAME) {
            startRealNameVerification();
            return;
        }

        // 若当前已处于年龄段拦截状态，此时不要提前开始计时，先展示年龄段提示
        if (AgeLimitDialogs.isUserAgeLimited()) {
            AgeLimitDialogs.showAgeLimitDialog(request);
            return;
        }

        // Reached only for verified users who are not age-limited. For example, with CHILD_PLAYING
        // the remaining game time and the popup text go to the countdown only after the listener
        // has received the login success.
        if (checkType == RealNameCheckType.CHILD_LIMIT) {
            showRealNameDialog(notice.getPopup());
        } else if (checkType == RealNameCheckType.CHILD_PLAYING) {
            // 先完成登录，再开始防沉迷计时
            completeLogin(request, loginListener);
            PlayTimeManager.getInstance().startCountdown(notice.getSurplusGameTime(), notice.getPopup());
        } else {
            completeLogin(request, loginListener);
        }
    }

    private void startRealNameVerification() {
        // The listener is not called here; the login stays pending while this step is handed to
        // the verification manager.
        LoginRealNameManager.getInstance().show(this);
    }

    private void showRealNameDialog(String popup) {
        EventReporter.reportRealNameLimit(RealNameCheckType.CHILD_LIMIT.getType());
        RealNameDialogManager.getInstance().show(popup, this);
    }

    public LoginRequest getRequest() {
        return request;
    }

    public RealNameStep setRequest(LoginRequest request) {
        this.request = request;
        return this;
    }
}
