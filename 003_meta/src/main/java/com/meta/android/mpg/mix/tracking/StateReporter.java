/*
 * In the main process, sends a device-state event every 5 minutes and, while an account is logged
 * in, a user-state event on the same interval. start registers a foreground listener and sends the
 * first device event. An external reportUserState call starts the user cycle. Going to the
 * background removes both pending messages, and coming back sends both states at once, the user
 * state only if the last check saw a login.
 */
package com.meta.android.mpg.mix.tracking;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.lifecycle.AppForegroundMonitor;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ProcessKiller;

public class StateReporter {

    /**
     * Caches the outcome of the last reportUserState; onForeground resumes the user cycle only
     * when it is true, and it stays false until reportUserState runs once.
     */
    private boolean userLoggedIn = false;
    // 1000: 用户状态上报, 2000: 设备状态上报
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                reportUserState();
            } else if (msg.what == 2000) {
                reportDeviceState();
            }
        }
    };

    private AppForegroundMonitor.ForegroundListener listener = new AppForegroundMonitor.ForegroundListener() {
        @Override
        public void onForeground() {
            if (userLoggedIn) {
                reportUserState();
            }
            reportDeviceState();
        }

        @Override
        public void onBackground() {
            handler.removeMessages(1000);
            handler.removeMessages(2000);
        }
    };

    private StateReporter() {

    }

    public static StateReporter getInstance() {
        return InstanceHolder.instance;
    }

    private void registerListener() {
        // Unregistering first keeps a single registration when start runs again.
        unregisterListener();
        AppForegroundMonitor.getInstance().addListener(listener);
    }

    private void unregisterListener() {
        AppForegroundMonitor.getInstance().removeListener(listener);
    }

    private void reportDeviceState() {
        Events.create("event_intermodal_sdk_device_state").send();
        // Removing the pending 2000 message before re-posting keeps one device timer even when the
        // foreground callback sends early; e.g. returning after 2 minutes restarts the 300,000 ms
        // wait from then.
        handler.removeMessages(2000);
        handler.sendEmptyMessageDelayed(2000, 300000L);
    }

    // 启动定时任务
    public void start() {
        if (!ProcessKiller.isMainProcess()) {
            return;
        }
        registerListener();
        reportDeviceState();
    }

    public void reportUserState() {
        if (!ProcessKiller.isMainProcess()) {
            return;
        }

        if (AccountManager.getInstance().isLoggedIn()) {
            userLoggedIn = true;
            Events.create("event_intermodal_sdk_user_state").send();
            // 继续上报
            handler.removeMessages(1000);
            handler.sendEmptyMessageDelayed(1000, 300000L);
        } else {
            // After logout the user cycle stops and onForeground will not restart it; only an
            // external reportUserState call does.
            userLoggedIn = false;
            LogUtils.i("退出登录了");
            // 未登录时，用户状态不进行上报
            handler.removeMessages(1000);
        }
    }

    private static class InstanceHolder {
        private static final StateReporter instance = new StateReporter();
    }
}
