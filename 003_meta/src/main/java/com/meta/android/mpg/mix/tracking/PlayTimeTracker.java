/*
 * In the main process, measures two play durations and reports each as an event. Total play time
 * starts at start or on foreground, is persisted under "user_time", and is reported through
 * EventReporter when stop runs, on background, or after every 15 minutes of foreground ticks.
 * Effective play time is measured only while tracking is enabled and is persisted under a per-uid
 * key. It is reported as an effective-play event on disable, on background, or on the same
 * 15-minute cut. A 5-second handler tick drives that cut, and durations are computed from the
 * stored start times.
 */
package com.meta.android.mpg.mix.tracking;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.lifecycle.AppForegroundMonitor;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.PrefsUtil;
import com.meta.android.mpg.mix.util3.ProcessKiller;
import com.meta.android.mpg.common.util.StringUtils;
import com.meta.android.mpg.mix.util3.TimeUtil;

public class PlayTimeTracker {
    /**
     * Starts true so ticks count from start before any lifecycle callback arrives.
     */
    private boolean inForeground = true;
    /**
     * Accumulates foreground tick time toward the 900,000 ms (15 minute) cut; it is reset on each
     * cut and on background.
     */
    private long pendingMillis = 0;
    /**
     * Gates only effective timing; total play time is recorded whether or not this is set.
     */
    private boolean tracking = false;
    private long gameStartTime = 0;
    private long effectiveStartTime = 0;
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                tick();
                // 继续上报
                handler.sendEmptyMessageDelayed(1001, 5000L);
            }
        }
    };

    private AppForegroundMonitor.ForegroundListener listener = new AppForegroundMonitor.ForegroundListener() {
        @Override
        public void onForeground() {
            LogUtils.d("回到前台，开始统计游戏时长");
            inForeground = true;
            startTracking();
            scheduleTick();
        }

        @Override
        public void onBackground() {
            LogUtils.d("退到后台，停止时长统计，开始上报数据");
            inForeground = false;
            // stopTracking reports both durations before the tick is cancelled and pendingMillis
            // is reset.
            stopTracking();
            cancelTick();
        }
    };

    private PlayTimeTracker() {
    }

    public static PlayTimeTracker getInstance() {
        return InstanceHolder.instance;
    }

    private void registerLifecycleListener() {
        if (!ProcessKiller.isMainProcess()) {
            LogUtils.d("注册全局生命周期服务");
            return;
        }
        AppForegroundMonitor.getInstance().removeListener(listener);
        AppForegroundMonitor.getInstance().addListener(listener);
    }

    private void startTracking() {
        recordGameStart();
        startEffectiveTiming();
    }

    private void stopTracking() {
        stop();
        stopEffectiveTiming();
    }

    /**
     * Overwrites any stored start, so calling this twice without stop in between restarts the
     * total count from now.
     */
    private synchronized void recordGameStart() {
        if (!ProcessKiller.isMainProcess()) {
            return;
        }

        gameStartTime = SystemClock.elapsedRealtime();
        saveUserTime(gameStartTime);
        LogUtils.d("开始游戏时长统计:" + gameStartTime);
    }

    public static long elapsedSeconds(long startTime, long endTime) {
        long duration = endTime - startTime;
        if (duration < 0L || duration > 86400000L) {
            return 0L;
        }

        return duration / 1000L;
    }

    private synchronized void startEffectiveTiming() {
        if (!ProcessKiller.isMainProcess()) {
            return;
        }

        // Without tracking enabled no effective start is stored, so a later stop reads 0 and
        // reports nothing.
        if (!tracking) {
            return;
        }
        // 获取当前时间
        effectiveStartTime = SystemClock.elapsedRealtime();
        saveEffectiveStart(effectiveStartTime);
    }

    private synchronized void stopEffectiveTiming() {
        LogUtils.d("stopEffectiveUserGameTimeTrack:");
        if (!ProcessKiller.isMainProcess()) {
            return;
        }

        if (!tracking) {
            return;
        }

        // The start is looked up under the current uid; if the uid is now empty or differs from
        // when timing began, the lookup gives 0 and nothing is reported.
        long startTime = loadEffectiveStart();
        LogUtils.d("startTime:" + startTime);
        if (startTime > 0) {
            // 使用时间差统计时长
            long duration = elapsedSeconds(startTime, SystemClock.elapsedRealtime());
            LogUtils.d("有效用户游戏时长统计结束:" + duration + "s");
            // 清理
            clearEffectiveStart();
            reportEffectivePlay(duration);
        }
    }


    private synchronized void scheduleTick() {
        handler.removeMessages(1001);
        handler.sendEmptyMessageDelayed(1001, 5000L);
    }

    private synchronized void cancelTick() {
        handler.removeMessages(1001);
        // 置为0
        pendingMillis = 0L;
    }

    private void tick() {
        if (!ProcessKiller.isMainProcess()) {
            return;
        }

        if (inForeground) {
            // Each foreground tick adds 5,000 ms, so the 900,000 ms threshold is reached after 180
            // ticks.
            pendingMillis += 5000L;
        }
        if (pendingMillis >= 900000L) {
            LogUtils.d("定时上报时长");
            pendingMillis = 0L;
            // Stopping and restarting reports the finished segment and opens a new one, so long
            // sessions are reported in roughly 15-minute pieces measured by real elapsed time.
            stopTracking();
            startTracking();
        }
    }

    private void reportEffectivePlay(long duration) {
        // 有效时长
        if (tracking) {
            // Zero-second durations, including the 0 that elapsedSeconds returns for out-of-range
            // gaps, are not sent.
            if (duration <= 0) {
                return;
            }
            Events.create("event_intermodal_sdk_effective_user_play_time")
                    .put("play_time", duration)
                    .send();
        }
    }

    private void saveUserTime(long gameStartTime) {
        PrefsUtil.putLong2(AppContext.AppContext(), "user_time", gameStartTime);
    }

    private long loadUserTime() {
        return PrefsUtil.getLong2(AppContext.AppContext(), "user_time", 0L);
    }

    private void clearUserTime() {
        PrefsUtil.remove2(AppContext.AppContext(), "user_time");
    }

    /**
     * The key includes the uid, e.g. uid "u1" gives "effect_user_time_u1"; with no uid nothing is
     * saved.
     */
    private void saveEffectiveStart(long effectiveStartTime) {
        String uid = AccountManager.getInstance().getUuid();
        if (StringUtils.isEmpty(uid)) {
            return;
        }
        String reportKey = String.format("effect_user_time_%s", uid);
        PrefsUtil.putLong2(AppContext.AppContext(), reportKey, effectiveStartTime);
    }

    private long loadEffectiveStart() {
        String uid = AccountManager.getInstance().getUuid();
        if (StringUtils.isEmpty(uid)) {
            return 0;
        }
        String reportKey = String.format("effect_user_time_%s", uid);
        return PrefsUtil.getLong2(AppContext.AppContext(), reportKey, 0L);
    }

    private void clearEffectiveStart() {
        String uid = AccountManager.getInstance().getUuid();
        if (StringUtils.isEmpty(uid)) {
            return;
        }

        String reportKey = String.format("effect_user_time_%s", uid);
        PrefsUtil.remove2(AppContext.AppContext(), reportKey);
    }

    // 启动定时任务
    public synchronized void start() {
        if (!ProcessKiller.isMainProcess()) {
            return;
        }

        registerLifecycleListener();

        // The tick is armed before the start is recorded, and both happen only after the listener
        // is registered.
        scheduleTick();
        recordGameStart();
    }

    public synchronized void stop() {
        if (!ProcessKiller.isMainProcess()) {
            return;
        }

        // Reports only when a start was stored; the value is cleared before reporting, so a second
        // stop in a row reports nothing.
        long startTime = loadUserTime();
        if (startTime > 0) {
            // 使用时间差统计时长
            long duration = elapsedSeconds(startTime, SystemClock.elapsedRealtime());
            clearUserTime();
            LogUtils.d("用户游戏时长计算结束:" + duration + "s", ", duration=" + TimeUtil.formatDuration(startTime, SystemClock.elapsedRealtime()));
            EventReporter.reportUserPlayTime(duration);
        }
    }

    private static class InstanceHolder {
        private static final PlayTimeTracker instance = new PlayTimeTracker();
    }

    /**
     * Effective timing begins immediately from the current time once the flag is set.
     */
    public void enableTracking() {
        tracking = true;
        startEffectiveTiming();
    }

    public void disableTracking() {
        // Order matters: stopEffectiveTiming returns early unless tracking is still true, so it
        // must run before the flag is cleared.
        stopEffectiveTiming();
        tracking = false;
    }

    /**
     * Ends only effective timing; total play time keeps running.
     */
    public void pause() {
        disableTracking();
    }
}
