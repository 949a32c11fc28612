/*
 * A lifecycle logger, created once and shared, that tracks foreground time and refreshes account
 * state. On each resume it stores the time in whole seconds and asks AccountChangeManager to
 * refresh the account for that activity. For a logged-in user it also asks MaintenanceManager to
 * refresh when that manager is not maintaining. On pause it reports the seconds since the last
 * resume as play time.
 */
package com.meta.android.mpg.core.account;

import android.app.Activity;

import com.meta.android.mpg.account.internal.ui.login.AccountChangeManager;
import com.meta.android.mpg.account.internal.ui.maintenance.MaintenanceManager;
import com.meta.android.mpg.lifecycle.LifecycleLogger;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.core.account.user.UserInfoStore;
import com.meta.android.mpg.analytics.UserEvents;

public final class AccountLifecycleTracker extends LifecycleLogger {
    /**
     * The holder idiom creates the instance on the first getInstance call, and JVM class
     * initialisation makes that creation happen only once.
     */
    private static class InstanceHolder {
        private static final AccountLifecycleTracker INSTANCE = new AccountLifecycleTracker();
    }

    private long resumeTimeSeconds;

    private AccountLifecycleTracker() {
    }

    public static AccountLifecycleTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        Logger.log(new Object[]{"onResume"});
        // Integer division truncates the time to whole seconds; for example, 1,700,000,123,999 ms
        // becomes 1,700,000,123.
        resumeTimeSeconds = System.currentTimeMillis() / 1000;
        AccountChangeManager
                .getInstance()
                .refreshAccount(activity);

        if (UserInfoStore.getInstance().isLoggedIn()) {
            MaintenanceManager runState = MaintenanceManager.getInstance();
            if (!runState.isMaintaining()) {
                Logger.log(new Object[]{"ServiceRunState false"});
                MaintenanceManager.getInstance().refreshStatus();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);

        Logger.log(new Object[]{"onPause"});
        // Zero means no resume has been seen yet, so no play time is reported before the first
        // resume. For example, a resume at 1000 s and a pause at 1090 s reports 90.
        if (resumeTimeSeconds != 0) {
            long onPauseTime = System.currentTimeMillis() / 1000;
            UserEvents.reportPlayTime(onPauseTime - resumeTimeSeconds);
        }
    }
}
