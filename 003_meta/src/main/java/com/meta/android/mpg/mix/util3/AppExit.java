/*
 * When the SDK reports it is initialized, exit logs out a logged-in account and stops there unless
 * forced. Otherwise, or when forced, it finishes the current activity's task and kills the
 * process.
 */
package com.meta.android.mpg.mix.util3;

import android.app.Activity;

import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.user.AccountManager;

/**
 * 应用退出工具类。
 */
public final class AppExit {

    public static void logoutIfNeeded() {
        // Logout runs only for a logged-in account; otherwise this is a no-op.
        if (!AccountManager.getInstance().isLoggedIn()) return;
        AppJumpUtil.logout();
    }

    /**
     * 退出应用，等同于 exit(false)
     */
    public static void exit() {
        exit(false);
    }

    /**
     * 退出应用
     *
     * @param isForce SDK 已初始化时，登出处理后是否继续结束 Activity 并结束进程；
     *                SDK 未初始化时总是结束 Activity 并结束进程
     */
    public static void exit(boolean isForce) {
        if (SdkLocator.get().isSdkInitialized()) {
            logoutIfNeeded();
            if (!isForce) {
                return;
            }
        }

        finishAndKill();
    }

    /**
     * 结束当前 Activity 所在任务的全部 Activity 并结束进程
     */
    public static void finishAndKill() {
        Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
        // With no current activity, nothing is finished but the process is still killed.
        if (currentActivity != null) {
            currentActivity.finishAffinity();
        }
        ProcessKiller.kill();
    }
}
