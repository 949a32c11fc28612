/*
 * Handles the delayed message that RealNameGuard's foreground listener posts on the main looper,
 * and decides whether the real-name dialog has closed. While the dialog is still found among the
 * window views, nothing happens and no new message is posted. Otherwise the handler unregisters
 * the guard's receiver, drops its own pending messages and removes the foreground listener. It
 * then queries real-name status in the background and re-enters the guard's checkStatus with the
 * request and callback that the guard stored in start.
 */
package com.meta.android.mpg.mix.loginflow;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.internal.feature.realname.RealNameManager;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.lifecycle.AppForegroundMonitor;
import com.meta.android.mpg.mix.util3.LogUtils;

class DialogGoneHandler extends Handler {

    final RealNameGuard guard;

    DialogGoneHandler(RealNameGuard guard, Looper looper) {
        super(looper);
        this.guard = guard;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);

        // The message's contents are never read, so any message triggers this check.
        if (guard.isRealNameDialogShowing()) {
            //如果实名弹窗在展示，则不做任何处理
            LogUtils.i("realname dialog is show in app");
        } else {
            LogUtils.i("realname dialog is gone in app");
            //注销实名广播
            try {
                // Android throws when the receiver is not registered; the exception is swallowed
                // so the teardown can continue.
                guard.request.context.unregisterReceiver(guard.receiver);
            } catch (Exception e) {
                //ignore
            }
            //去移除handler中的回调和消息
            removeCallbacksAndMessages(null);
            AppForegroundMonitor.getInstance().removeListener(guard.screenListener);
            //后台查询实名结果
            RealNameManager.getInstance().query(false, new RealNameAuthenticationCallback() {
                @Override
                public void realNameAuthenticationResult(RealNameResult realNameResult) {
                    if (realNameResult.isSuccess() && realNameResult.getAuthInfo() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("age", realNameResult.getAuthInfo().getAge());
                        // A successful query that carries auth info sends event 1101 with the age;
                        // checkStatus runs afterwards whether or not the query succeeded.
                        EventCenter.getInstance().send(1101, bundle);
                    }
                    guard.checkStatus(guard.request, guard.callback);
                }
            });
        }
    }
}
