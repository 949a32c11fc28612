/*
 * Reports app-wide foreground and background changes to listeners by counting started and resumed
 * activities through Application lifecycle callbacks. onForeground fires when the first activity
 * starts while the app is marked background. Background is decided with a delay: when the last
 * resumed activity pauses, a check is posted 700 ms later on the main looper. onBackground fires
 * only if no activity is started then and none resumed during the delay. Callbacks arrive only
 * after register is given the Application.
 */
package com.meta.android.mpg.mix.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meta.android.mpg.mix.util3.LogUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class AppForegroundMonitor implements Application.ActivityLifecycleCallbacks {
    private final Handler handler;
    private final Set<ForegroundListener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable backgroundCheck = new Runnable() {
        @Override public void run() {
            resetPendingForeground();
            notifyBackground();
        }
    };

    private Application application;
    private int startedCount = 0;
    private int resumedCount = 0;
    /**
     * pendingForeground turns false when an activity resumes and true again when the delayed check
     * finds none resumed; notifyBackground acts only while it is true. inBackground lets
     * onForeground fire on the next first start.
     */
    private boolean pendingForeground = true, inBackground = true;

    private AppForegroundMonitor() {
        // The Handler uses the main looper, so the delayed check runs on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static AppForegroundMonitor getInstance() {
        return MonitorHolder.instance;
    }

    private void resetPendingForeground() {
        if (resumedCount == 0) {
            pendingForeground = true;
        }
    }

    private void notifyBackground() {
        if (startedCount == 0 && pendingForeground) {
            for (ForegroundListener listener : listeners) {
                listener.onBackground();
            }
            inBackground = true;
        }
    }

    public void addListener(ForegroundListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(ForegroundListener listener) {
        this.listeners.remove(listener);
    }

    public void register(Application application) {
        this.application = application;
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
            this.application.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedCount += 1;
        if (startedCount == 1 && inBackground) {
            for (ForegroundListener listener : listeners) {
                listener.onForeground();
            }
            inBackground = false;
        }

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        resumedCount += 1;
        if (resumedCount == 1) {
            if (pendingForeground) {
                pendingForeground = false;
            } else {
                // An activity resumed within 700 ms of the last pause, as when switching
                // activities or recreating one on rotation, so the pending background check is
                // cancelled and no event fires.
                handler.removeCallbacks(backgroundCheck);

            }
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        LogUtils.log("-onActivityPaused-", activity);
        if (startedCount == 0) {
            inBackground = false;
        }
        if (resumedCount == 0) {
            pendingForeground = false;
        }
        // Clamped at zero, so a pause whose resume was never counted cannot make the counter
        // negative.
        resumedCount = Math.max(resumedCount - 1, 0);
        if (resumedCount == 0) {
            long timeout = 700;
            handler.postDelayed(backgroundCheck, timeout);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedCount = Math.max(startedCount - 1, 0);
        // Background fires here only if the delayed check has already run with nothing resumed.
        // Example: when pause and then stop come within 700 ms, stop gives no event and the check
        // at 700 ms calls onBackground; when stop comes later, the check only sets
        // pendingForeground and this call fires.
        notifyBackground();
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    public void unregister() {
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        // Listeners are dropped too, so they must be added again after a later register.
        listeners.clear();
    }

    private static class MonitorHolder {
        private static final AppForegroundMonitor instance = new AppForegroundMonitor();
    }

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }
}
