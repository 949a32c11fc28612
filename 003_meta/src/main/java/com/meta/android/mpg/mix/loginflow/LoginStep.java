/*
 * Defines a chain of login steps in which each step does its own work. It then hands the same
 * request and callback to the next step, or, at the end of the chain, reports the success events
 * and gives the account's user info to the callback. Chain links steps in the order they are added
 * and returns the first one, which callers start.
 */
package com.meta.android.mpg.mix.loginflow;

import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.tracking.EventReporter;

/**
 * 登录流程基类，支持责任链
 */
public abstract class LoginStep {

    protected LoginStep next;

    /**
     * 处理登录请求
     */
    public abstract void start(LoginRequest request, LoginResultCallback listener);

    /**
     * 传递到下一个节点处理
     */
    protected void passToNext(LoginRequest request, LoginResultCallback listener) {
        // A step with no successor does nothing here, so the login just stops; continueLogin is
        // the variant that completes the login in that case.
        if (next != null) {
            next.start(request, listener);
        }
    }

    /**
     * 登录完成后上报登录信息并执行成功回调。
     */
    protected static void completeLogin(LoginRequest request, final LoginResultCallback listener) {
        // The login type and the user id are reported before the listener check, so both events
        // are sent even when listener is null.
        EventReporter.reportLoginSuccess(request.getParam("login_type"));
        reportLoginUserInfo();
        if (listener != null) {
            listener.loginSuccess(AccountManager.getInstance().getAccount().toUserInfo());
        }
    }

    /**
     * 本节点完成：有下一个节点时交给它处理，否则结束登录。
     */
    protected void continueLogin(LoginRequest request, LoginResultCallback listener) {
        if (next != null) {
            passToNext(request, listener);
        } else {
            completeLogin(request, listener);
        }
    }

    private static void reportLoginUserInfo() {
        EventReporter.reportLoginUserInfo(AccountManager.getInstance().getUuid());
    }

    /**
     * 设置下一个节点
     */
    public void setNext(LoginStep next) {
        this.next = next;
    }

    /**
     * 构建责任链
     */
    public static class Chain {

        private LoginStep head;
        private LoginStep tail;

        public Chain add(LoginStep step) {
            if (head == null) {
                head = tail = step;
            } else {
                tail.setNext(step);
                tail = step;
            }
            return this;
        }

        public LoginStep build() {
            return head;
        }
    }
}
