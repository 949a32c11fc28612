/*
 * Tells whether the code runs in the app's main process, by comparing the process name with the
 * package name, and ends the current process. The name comes from Application.getProcessName on
 * API 28 and up, and otherwise from a search of the running app processes for this pid.
 */
package com.meta.android.mpg.mix.util3;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

/**
 * 进程相关工具：判断是否在主进程，结束当前进程
 */
public final class ProcessKiller {

    private ProcessKiller() {
    }

    /**
     * 主进程的进程名与包名相同
     */
    public static boolean isMainProcess() {
        Context context = AppContext.getContext();
        if (context == null) {
            return false;
        }
        // A null process name never equals the package name, so an unknown name counts as not
        // main.
        return context.getPackageName().equals(getProcessName(context));
    }

    private static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            // An empty name on 28+ falls through to the ActivityManager search instead of being
            // returned.
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * 结束当前进程
     */
    public static void kill() {
        Process.killProcess(Process.myPid());
    }
}
