/*
 * Base of a chain of login steps. Each subclass implements startLogin and, when its step passes,
 * calls forward to hand the same callback to the handler set with setNextHandler. Every handler
 * also owns a Handler bound to the main looper for posting UI work.
 */
package com.meta.android.mpg.account.internal.ui.login.flow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.meta.android.mpg.account.callback.LoginTokenCallback;

/**
 * des:登录流程责任链基类
 */
public abstract class LoginHandler {

    protected Activity activity;
    protected Handler handler;

    /**
     * 下一个处理者
     */
    protected LoginHandler nextHandler;

    public LoginHandler(Activity activity) {
        this.activity = activity;
        handler = new Handler(Looper.getMainLooper());
    }

    public void setNextHandler(LoginHandler nextHandler) {
        this.nextHandler = nextHandler;
    }

    /**
     * 登录认证处理
     */
    public abstract void startLogin(LoginTokenCallback loginResultCallback);

    /**
     * 执行下一个处理者
     */
    protected void forward(LoginTokenCallback callback) {
        // With no next handler the chain ends here without calling the callback, so the last
        // handler must report the result itself.
        if (nextHandler != null) {
            // 当前任务执行完后，继续执行下一个
            nextHandler.startLogin(callback);
        }
    }
}
