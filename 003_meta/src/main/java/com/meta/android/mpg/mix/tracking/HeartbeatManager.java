/*
 * In the main process only, runs a once-a-minute timer that refreshes the account of a logged-in
 * user. start registers a foreground listener and arms the timer. Coming to the foreground re-arms
 * it. Going to the background cancels it, after one extra refresh if at least 20 seconds passed
 * since the timer was last armed. The holder class creates a single instance lazily.
 */
package com.meta.android.mpg.mix.tracking;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.lifecycle.AppForegroundMonitor;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ProcessKiller;

public class HeartbeatManager {
    private long lastHeartbeatTime = 0;
    /**
     * Looper.myLooper() binds the handler to whichever thread first calls getInstance, so that
     * thread must have a Looper.
     */
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1002) {
                refreshLoginState();
                // 继续上报
                handler.sendEmptyMessageDelayed(1002, 60000L);
            }
        }
    };

    private AppForegroundMonitor.ForegroundListener listener = new AppForegroundMonitor.ForegroundListener() {
        @Override
        public void onForeground() {
            startHeartbeat();
        }

        @Override
        public void onBackground() {
            // lastHeartbeatTime is set only when the timer is armed, not on each tick, so this
            // measures time since the last start or foreground; e.g. armed 30 s ago gives 30 and
            // triggers a refresh.
            long second = elapsedSeconds(lastHeartbeatTime, SystemClock.elapsedRealtime());
            if (second >= 20) {
                refreshLoginState();
            }

            cancelHeartbeat();
        }
    };

    private HeartbeatManager() {

    }

    public static HeartbeatManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns whole seconds between two elapsedRealtime readings; a negative gap or one over 24
     * hours (86,400,000 ms) yields 0, e.g. 65,500 ms gives 65.
     */
    public static long elapsedSeconds(long startTime, long endTime) {
        long duration = endTime - startTime;
        if (duration < 0L || duration > 86400000L) {
            return 0L;
        }

        return duration / 1000L;
    }

    private void registerListener() {
        if (!ProcessKiller.isMainProcess()) {
            LogUtils.d("注册全局生命周期服务");
            return;
        }
        // Removing before adding keeps the listener registered once when start is called
        // repeatedly.
        AppForegroundMonitor.getInstance().removeListener(listener);
        AppForegroundMonitor.getInstance().addListener(listener);
    }

    private void refreshLoginState() {
        if (!ProcessKiller.isMainProcess()) {
            return;
        }

        if (AccountManager.getInstance().isLoggedIn()) {
            AccountManager.getInstance().refreshAccount();
        }
    }


    private void startHeartbeat() {
        // Clearing pending messages first leaves at most one 1002 message queued, so repeated
        // starts do not stack timers.
        handler.removeMessages(1002);
        handler.sendEmptyMessageDelayed(1002, 60000L);
        lastHeartbeatTime = SystemClock.elapsedRealtime();
    }

    private void cancelHeartbeat() {
        handler.removeMessages(1002);
    }


    // 启动定时任务
    public synchronized void start() {
        if (!ProcessKiller.isMainProcess()) {
            return;
        }
        registerListener();
        startHeartbeat();
    }

    public void syncState() {
        start();
    }

    private static class InstanceHolder {
        private static final HeartbeatManager instance = new HeartbeatManager();
    }
}
